/*
 * Drives LoginActivity against Firebase Auth and Firestore. Accounts are created directly, then
 * the screen is filled in and its button clicked. The tests check which activity starts, the
 * latest toast and the session stored in preferences. The outcome depends on the password and on
 * the profile document with its role.
 */
package com.ixnovik.app

import android.content.Context
import android.os.Looper
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val auth = FirebaseAuth.getInstance()

    /**
     * Every test starts signed out, so a user left signed in by an earlier test cannot skip the
     * login flow.
     */
    @Before
    fun signedOut() = auth.signOut()

    @Test
    fun signInReadsTheProfileAndOpensTheRoleScreen() {
        // The profile keys nombre and rol are what the screen reads; rol medico leads to
        // DoctorActivity.
        createAccount("medico@example.com", "secreto1", mapOf("nombre" to "Ana", "rol" to "medico"))
        val activity = signIn("medico@example.com", "secreto1")

        assertEquals(DoctorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // The stored session keeps fullName from nombre and role from rol, the shape SessionStore
        // reads back.
        val stored = JSONObject(prefs().getString("active_user", null)!!)
        assertEquals("Ana", stored.getString("fullName"))
        assertEquals("medico", stored.getString("role"))
    }

    @Test
    fun anEmptyEmailSignsNobodyIn() {
        createAccount("vacio@example.com", "secreto1", mapOf("nombre" to "Eva", "rol" to "medico"))
        // An empty email is refused before sign-in, so no user becomes current.
        signIn("", "secreto1")

        assertEquals("Escribe tu correo electrónico", ShadowToast.getTextOfLatestToast())
        assertNull(auth.currentUser)
    }

    @Test
    fun aWrongPasswordShowsWhyAndEnablesTheButtonsAgain() {
        createAccount("clave@example.com", "secreto1", mapOf("nombre" to "Luis", "rol" to "kam"))
        val activity = signIn("clave@example.com", "otra-clave")

        assertEquals("La contraseña no es correcta", ShadowToast.getTextOfLatestToast())
        // After a failed sign-in both buttons are enabled again and no screen opens.
        assertTrue(activity.binding.primaryButton.isEnabled && activity.binding.secondaryButton.isEnabled)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aMissingProfileSignsOut() {
        // With no profile document written, the lookup finds nothing and the user is signed out
        // again.
        createAccount("sinperfil@example.com", "secreto1", null)
        signIn("sinperfil@example.com", "secreto1")

        assertEquals("No se encontró el perfil del usuario", ShadowToast.getTextOfLatestToast())
        assertNull(auth.currentUser)
    }

    @Test
    fun aStoredUserGoesStraightToItsScreen() {
        val user = JSONObject().put("fullName", "Raúl").put("email", "r@example.com").put("role", "kam")
        // commit() writes synchronously, so the stored user is there when the activity is created.
        prefs().edit().putString("active_user", user.toString()).commit()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        // Role kam opens VendorActivity without any sign-in.
        assertEquals(VendorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("ixnovik_users_prefs", Context.MODE_PRIVATE)

    companion object {
        fun createAccount(email: String, password: String, profile: Map<String, Any?>?) {
            val auth = FirebaseAuth.getInstance()
            // Reading result requires the creation task to be complete at this point.
            val uid = auth.createUserWithEmailAndPassword(email, password).result.user!!.uid
            // Signing out leaves the account in place with nobody signed in, so each test signs in
            // through the screen.
            auth.signOut()
            if (profile != null) {
                // The profile document is keyed by the new uid under this collection path.
                FirebaseFirestore.getInstance().collection("ixnovik/bddusarios/Usuarios").document(uid).set(profile)
            }
        }

        fun signIn(email: String, password: String): LoginActivity {
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // The two text fields are found by id, while the button comes from the binding.
            activity.findViewById<EditText>(R.id.etLoginEmail).setText(email)
            activity.findViewById<EditText>(R.id.etLoginPassword).setText(password)
            activity.binding.primaryButton.performClick()
            // Idling the main looper runs the work the click posted before the test inspects
            // results.
            shadowOf(Looper.getMainLooper()).idle()
            return activity
        }
    }
}
