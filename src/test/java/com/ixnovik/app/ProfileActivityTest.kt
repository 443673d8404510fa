/*
 * Checks that ProfileActivity shows the signed-in user, and that deleting removes both the
 * Firestore profile and the Auth account. A dialog then leads back to login in a new task. Without
 * a signed-in user, the delete button only shows a toast.
 */
package com.ixnovik.app

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    @Test
    fun showsTheUserAndDeletesTheAccount() {
        LoginActivityTest.createAccount("borrar@example.com", "secreto1", mapOf("nombre" to "Berta", "rol" to "medico"))
        // Signing in through the login screen leaves this user current for the profile screen.
        LoginActivityTest.signIn("borrar@example.com", "secreto1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()

        assertEquals("Berta", activity.findViewById<TextView>(R.id.tvProfileName).text.toString())
        assertEquals("borrar@example.com", activity.findViewById<TextView>(R.id.tvProfileEmail).text.toString())
        // The stored role medico is shown capitalized after a "Rol: " prefix.
        assertEquals("Rol: Medico", activity.findViewById<TextView>(R.id.tvProfileRole).text.toString())

        activity.findViewById<TextView>(R.id.btnDeleteAccount).performClick()
        // Lets the deletion's posted work finish before checking Firestore and Auth.
        shadowOf(Looper.getMainLooper()).idle()

        // The profile document no longer exists, and signing in with the old password now fails.
        assertFalse(FirebaseFirestore.getInstance().collection("ixnovik/bddusarios/Usuarios").document(uid).get().result.exists())
        assertNotNull(FirebaseAuth.getInstance().signInWithEmailAndPassword("borrar@example.com", "secreto1").exception)
        // After deletion a dialog shows; its positive button opens LoginActivity as a new task and
        // finishes this screen.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNoSignedInUserNothingIsDeleted() {
        FirebaseAuth.getInstance().signOut()
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.btnDeleteAccount).performClick()

        // With no current user, the click ends in this toast.
        assertEquals("No hay una sesión activa para eliminar", ShadowToast.getTextOfLatestToast())
    }
}
