/*
 * Validates the registration form when it is clicked, then creates the Firebase auth account and
 * writes a profile document keyed by the new uid. Each step starts from the previous one's success
 * listener. Loading is switched on before the first call, and one shared failure listener switches
 * it off and shows the error for either step.
 */
package app.ble

import android.view.View
import app.tasks.ForwardingSuccessListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.AuthResult
import com.ixnovik.app.RegisterActivity

/**
 * kind 0 is the toolbar's back arrow and closes the screen. Any other value submits the form:
 * account first, then its profile document, then PayloadOrRegisterHandler kind 1 closes.
 */
class RegisterButtonListener(
    private val activity: RegisterActivity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (kind == 0) {
            activity.finish()
            return
        }
        val binding = activity.binding
        // Each field is trimmed and a null text becomes empty, so input of only spaces counts as
        // blank. The passwords are trimmed too, so leading or trailing spaces never reach
        // Firebase.
        val name = binding.nameInput.text?.toString()?.trim().orEmpty()
        val email = binding.emailInput.text?.toString()?.trim().orEmpty()
        val password = binding.passwordInput.text?.toString()?.trim().orEmpty()
        val confirm = binding.confirmPasswordInput.text?.toString()?.trim().orEmpty()
        // The first empty field is the one named.
        val missing = when {
            name.isBlank() -> "Escribe tu nombre"
            email.isBlank() -> "Escribe tu correo electrónico"
            password.isBlank() -> "Escribe tu contraseña"
            confirm.isBlank() -> "Confirma tu contraseña"
            // Reached only when both passwords are filled in, and it compares the trimmed values.
            password != confirm -> "Las contraseñas no coinciden"
            else -> null
        }
        if (missing != null) {
            activity.showToast(missing)
            return
        }
        // The checked radio button's id picks the role string stored in the profile. With no
        // button checked, the id matches neither case and nothing is sent.
        val role = when (binding.roleGroup.checkedRadioButtonId) {
            2131231110 -> "medico"
            2131231111 -> "vendedor"
            else -> {
                activity.showToast("Selecciona tu rol")
                return
            }
        }

        activity.setLoading(true)
        // Shared by both tasks, so a failure of either the account creation or the profile write
        // ends the loading state and shows its message.
        val onFailure = OnFailureListener { e ->
            activity.setLoading(false)
            activity.showToast(e.message ?: "No fue posible registrar el usuario")
        }
        activity.auth.createUserWithEmailAndPassword(email, password)
            .addOnSuccessListener { result: AuthResult ->
                val uid = result.user!!.uid
                // The profile holds the trimmed name and email and the role string picked from the
                // radio group; the password is not stored in it.
                val profile = mapOf("nombre" to name, "email" to email, "rol" to role)
                // The forwarding listener passes the write's result, unchanged, to
                // PayloadOrRegisterHandler kind 1 only after the document is saved.
                activity.firestore.collection("ixnovik/bddusarios/Usuarios").document(uid).set(profile)
                    .addOnSuccessListener(ForwardingSuccessListener(PayloadOrRegisterHandler(activity, 1), 6))
                    .addOnFailureListener(onFailure)
            }
            .addOnFailureListener(onFailure)
    }
}
