/*
 * Profile screen. It fills the name, email and role text views from the stored session user,
 * capitalizing the role's first letter. It then wires the delete button to a listener.
 * showDeleteSuccessDialog shows a non-cancelable confirmation with an OK button whose listener is
 * built from this activity. FirebaseAuth and FirebaseFirestore come from lazy holders in the same
 * way as on the login screen.
 */
package com.ixnovik.app

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.ble.DeleteAccountClickListener
import app.ble.DialogButtonListener
import app.ble.LazyProvider
import base.AlertParams
import base.BaseActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import dialogs.DialogBuilder
import java.util.Locale
import session.SessionStore
import util.LazyFactory

class ProfileActivity : BaseActivity() {
    companion object {
        const val defaultFlags = 0
    }

    val primaryLazy = LazyFactory.create(LazyProvider(2))
    val secondaryLazy = LazyFactory.create(LazyProvider(3))
    /**
     * Casts the lazily created value on each access; a value of another type throws
     * ClassCastException.
     */
    val auth get() = primaryLazy.value as FirebaseAuth
    val firestore get() = secondaryLazy.value as FirebaseFirestore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427357)
        val nameView = findViewById<TextView>(2131231237)
        val emailView = findViewById<TextView>(2131231236)
        val roleView = findViewById<TextView>(2131231239)
        val button = findViewById<Button>(2131230826)
        // When no session user is stored, the text views keep their layout contents, but the
        // delete button is still wired below.
        SessionStore.getCurrentUser(this)?.let { user ->
            nameView.text = user.fullName
            emailView.text = user.email
            var role = user.role
            val locale = Locale.getDefault()
            // Capitalize the first letter of the role
            if (role.length > 0) {
                val firstChar = role[0]
                if (Character.isLowerCase(firstChar)) {
                    val stringBuilder = StringBuilder()
                    val titleCase = Character.toTitleCase(firstChar)
                    val upperCase = Character.toUpperCase(firstChar)
                    // Title case is preferred where it differs from upper case, as for digraph
                    // letters such as 'ǆ', which becomes 'ǅ'. Otherwise the first letter is
                    // uppercased using the default locale captured above.
                    if (titleCase != upperCase) {
                        stringBuilder.append(titleCase)
                    } else {
                        val firstLetter = role.substring(0, 1)
                        val upperFirstLetter = firstLetter.uppercase(locale)
                        stringBuilder.append(upperFirstLetter)
                    }
                    val substring = role.substring(1)
                    role = stringBuilder.append(substring).toString()
                }
            }
            roleView.text = "Rol: $role"
        }
        // The listener class takes the activity plus an integer that is passed as 1 here.
        button.setOnClickListener(DeleteAccountClickListener(this, 1))
    }

    fun showDeleteSuccessDialog() {
        val dialog = DialogBuilder(this)
        // Both casts read the same params object; title and message are set first, then the button
        // and cancel flag.
        val params = dialog.params as AlertParams
        params.title = "Éxito"
        params.message = "Cuenta eliminada correctamente."
        val okListener = DialogButtonListener(this, 1)
        val buttonParams = dialog.params as AlertParams
        buttonParams.positiveButtonText = "OK"
        buttonParams.positiveButtonListener = okListener
        buttonParams.cancelable = false
        // The dialog is built and shown only after every param has been set.
        dialog.create().show()
    }
}
