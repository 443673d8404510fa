/*
 * A no-argument function returning Any, so callers cast the result to the type their kind implies.
 * Only parity counts: 3 % 2 = 1 gives FirebaseFirestore.
 */
package app.ble

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Even kinds give FirebaseAuth and odd kinds FirebaseFirestore: 0 and 1 for login, 2 and 3 for
 * the profile, 4 and 5 for registration.
 */
class LazyProvider(private val kind: Int) : () -> Any {
    override fun invoke(): Any =
        if (kind % 2 == 0) FirebaseAuth.getInstance() else FirebaseFirestore.getInstance()
}
