// Stand-in for Firebase Authentication's FirebaseUser, kept by the in-memory FirebaseAuth stand-in.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(val uid: String, val email: String, private val auth: FirebaseAuth) {
    /**
     * Firebase can also fail this, requiring a recent sign-in.
     */
    fun delete(): Task<Void> =
        if (auth.remove(this)) Tasks.forResult(null)
        else Tasks.forException(FirebaseAuthException("La cuenta ya no existe"))
}
