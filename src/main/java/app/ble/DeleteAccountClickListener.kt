/*
 * Runs on the profile screen's delete button and uses that activity's auth and firestore. The
 * Firebase tasks finish asynchronously, so each later step starts only from the previous step's
 * success listener, and each failure ends in a toast.
 */
package app.ble

import android.content.Context
import android.view.View
import android.widget.Toast
import com.ixnovik.app.ProfileActivity

/**
 * The profile's delete button: removes the profile document, then the signed-in Firebase user,
 * clears the stored user and shows the success dialog. A failure stops the chain and shows its
 * message.
 */
class DeleteAccountClickListener(private val activity: ProfileActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val user = activity.auth.currentUser
        if (user == null) {
            toast("No hay una sesión activa para eliminar")
            return
        }
        // The profile document is keyed by the uid, the same key that registration writes under.
        activity.firestore.collection("ixnovik/bddusarios/Usuarios").document(user.uid).delete()
            .addOnSuccessListener {
                user.delete()
                    .addOnSuccessListener {
                        // Only the active_user entry is removed; apply saves the change in the
                        // background.
                        activity.getSharedPreferences("ixnovik_users_prefs", Context.MODE_PRIVATE)
                            .edit().remove("active_user").apply()
                        activity.showDeleteSuccessDialog()
                    }
                    .addOnFailureListener { e -> toast(e.message ?: "No fue posible eliminar la cuenta") }
            }
            .addOnFailureListener { e -> toast(e.message ?: "No fue posible eliminar el perfil") }
    }

    private fun toast(message: String) = Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
}
