/*
 * Serves as the positive-button listener of a dialog. Both dialog and which are ignored, so any
 * press leads to the same navigation.
 */
package app.ble

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.ixnovik.app.LoginActivity

/**
 * The OK of the account-deleted dialog: opens the login screen as a new task and closes the
 * screen that showed the dialog.
 */
class DialogButtonListener(
    private val activity: AppCompatActivity,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent(activity, LoginActivity::class.java)
        // Clearing the task empties the whole back stack, so Back from the login screen cannot
        // return to the screens of the deleted account.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
    }
}
