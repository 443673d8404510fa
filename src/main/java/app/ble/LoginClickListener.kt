/*
 * Handles the login screen's two buttons, chosen by kind. Kind 0 checks the trimmed email and
 * password, then starts a Firebase email sign-in; any other value opens RegisterActivity. Success
 * goes to LoginResultHandler through ForwardingSuccessListener, and failure goes to
 * LoginFailureListener.
 */
package app.ble

import android.content.Intent
import android.view.View
import app.tasks.ForwardingSuccessListener
import com.ixnovik.app.LoginActivity
import com.ixnovik.app.RegisterActivity

class LoginClickListener(
    private val activity: LoginActivity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // Null text becomes an empty string, so an empty field is caught by the blank
                // checks below instead of throwing.
                val email = activity.binding.emailInput.text?.toString()?.trim().orEmpty()
                val password = activity.binding.passwordInput.text?.toString()?.trim().orEmpty()

                if (email.isBlank()) {
                    activity.showToast("Escribe tu correo electrónico")
                    return
                }

                if (password.isBlank()) {
                    activity.showToast("Escribe tu contraseña")
                    return
                }

                // The buttons stay disabled until a later step in the login chain re-enables them,
                // which blocks duplicate sign-in requests.
                activity.setButtonsEnabled(false)

                val result = activity.auth.signInWithEmailAndPassword(email, password)
                val authHandler = LoginResultHandler(activity, email, 0)
                result.addOnSuccessListener(ForwardingSuccessListener(authHandler, 4))
                result.addOnFailureListener(LoginFailureListener(activity, 0))
                return
            }

            else -> {
                activity.startActivity(Intent(activity, RegisterActivity::class.java))
                return
            }
        }
    }
}
