/*
 * Reports a failed login step: kind 0 for the sign-in, any other value for the profile read. Both
 * re-enable the buttons and show the exception message or fixed text. The profile case also signs
 * out.
 */
package app.ble

import com.google.android.gms.tasks.OnFailureListener
import com.ixnovik.app.LoginActivity

class LoginFailureListener(
    private val activity: LoginActivity,
    private val kind: Int
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                activity.setButtonsEnabled(true)
                activity.showToast(e.message ?: "Usuario o contraseña incorrectos")
                return
            }

            else -> {
                activity.setButtonsEnabled(true)
                activity.auth.signOut()
                activity.showToast(e.message ?: "No fue posible obtener el perfil")
                return
            }
        }
    }
}
