/*
 * Fills in the registration form through RegisterBinding, clicks submit and checks the toast and
 * whether an account exists. A successful registration leaves nobody signed in, so the test then
 * signs in through the login screen to reach the role screen.
 */
package com.ixnovik.app

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @Test
    fun aNewAccountSignsInAndReachesItsRoleScreen() {
        // The rbVendedor role leads to VendorActivity once the user signs in.
        val activity = register("Carla", "carla@example.com", "secreto1", "secreto1", R.id.rbVendedor)

        assertEquals("Usuario registrado correctamente", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)
        val login = LoginActivityTest.signIn("carla@example.com", "secreto1")
        assertEquals(VendorActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun passwordsThatDifferCreateNoAccount() {
        // Mismatched passwords stop before account creation, so the later sign-in fails.
        register("Dani", "dani@example.com", "secreto1", "secreto2", R.id.rbMedico)

        assertEquals("Las contraseñas no coinciden", ShadowToast.getTextOfLatestToast())
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("dani@example.com", "secreto1").exception != null)
    }

    @Test
    fun aRegisteredEmailShowsWhyAndEnablesTheButtonAgain() {
        // An existing account, even without a profile, is enough to trigger the duplicate-email
        // error.
        LoginActivityTest.createAccount("ya@example.com", "secreto1", null)
        val activity = register("Otra", "ya@example.com", "secreto9", "secreto9", R.id.rbMedico)

        assertEquals("El correo ya@example.com ya está registrado en otra cuenta", ShadowToast.getTextOfLatestToast())
        // After the failure the submit button is enabled again for another try.
        assertTrue(activity.binding.submitButton.isEnabled)
    }

    private fun register(name: String, email: String, password: String, confirm: String, role: Int): RegisterActivity {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.binding.nameInput.setText(name)
        activity.binding.emailInput.setText(email)
        activity.binding.passwordInput.setText(password)
        activity.binding.confirmPasswordInput.setText(confirm)
        // check() selects the role's radio button by its id.
        activity.binding.roleGroup.check(role)
        activity.binding.submitButton.performClick()
        // Runs the posted registration work before the test reads the toast and auth state.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }
}
