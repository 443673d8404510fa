/*
 * Runs the two success stages of login, chosen by kind. Kind 0 takes the AuthResult, reads the
 * profile document by uid, and chains a kind 1 handler with the same email. Kind 1 takes the
 * DocumentSnapshot, saves the active user to shared preferences and navigates by role. Every path
 * returns Unit.
 */
package app.ble

import android.content.Context
import app.tasks.ForwardingSuccessListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.firestore.DocumentSnapshot
import com.ixnovik.app.LoginActivity
import org.json.JSONObject

class LoginResultHandler(
    private val activity: LoginActivity,
    private val email: String,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // The cast throws for anything other than an AuthResult, so this stage must only
                // receive sign-in results.
                val authResult = value as AuthResult

                val uid = authResult.user?.uid

                // A missing uid ends the chain here, so the buttons must be re-enabled on this
                // path.
                if (uid.isNullOrBlank()) {
                    activity.setButtonsEnabled(true)
                    activity.showToast("No fue posible validar el usuario")
                    return Unit
                }

                val firestore = activity.firestore
                val result = firestore.collection("ixnovik/bddusarios/Usuarios").document(uid).get()
                val profileHandler = LoginResultHandler(activity, email, 1)
                result.addOnSuccessListener(ForwardingSuccessListener(profileHandler, 5))
                result.addOnFailureListener(LoginFailureListener(activity, 1))
                return Unit
            }

            else -> {
                val snapshot = value as DocumentSnapshot

                // This is the last stage, so the buttons are re-enabled whether or not the profile
                // exists.
                activity.setButtonsEnabled(true)

                if (!snapshot.exists()) {
                    activity.auth.signOut()
                    activity.showToast("No se encontró el perfil del usuario")
                } else {
                    // A missing role becomes an empty string and is passed to navigateByRole
                    // unchanged.
                    val role = snapshot.getString("rol") ?: ""

                    val nombreSnapshot = snapshot.getString("nombre") ?: ""

                    val nombre = if (nombreSnapshot.isBlank()) email.substringBefore("@") else nombreSnapshot

                    val activeUser = JSONObject().apply {
                        put("fullName", nombre)
                        put("email", email)
                        put("role", role)
                    }

                    val prefs = activity.getSharedPreferences("ixnovik_users_prefs", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    // apply writes to disk in the background, and navigation starts right after
                    // without waiting for it.
                    editor.putString("active_user", activeUser.toString()).apply()

                    activity.navigateByRole(role)
                }
                return Unit
            }
        }
    }
}
