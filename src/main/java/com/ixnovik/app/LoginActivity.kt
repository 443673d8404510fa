/*
 * Login screen. It inflates its layout and confirms that each required child view exists before
 * building the binding, throwing with the first missing view's name otherwise. A user already
 * stored in the session is sent straight on by role. Without one, the two buttons get click
 * listeners. FirebaseAuth and FirebaseFirestore come from lazy holders that are resolved on first
 * access. navigateByRole picks the next activity from the role string, and setButtonsEnabled and
 * showToast are helpers for the screen's UI state.
 */
package com.ixnovik.app

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.ble.LazyProvider
import app.ble.LoginClickListener
import base.BaseActivity
import bindings.LoginBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Locale
import session.SessionStore
import util.LazyFactory
import viewutil.ViewBindings

class LoginActivity : BaseActivity() {
    companion object {
        const val defaultFlags = 0
    }

    /**
     * onCreate assigns this once every required view is found, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: LoginBinding
    val primaryLazy = LazyFactory.create(LazyProvider(0))
    val secondaryLazy = LazyFactory.create(LazyProvider(1))
    /**
     * Each access casts the lazily created value, so a holder that yields another type throws
     * ClassCastException here.
     */
    val auth get() = primaryLazy.value as FirebaseAuth
    val firestore get() = secondaryLazy.value as FirebaseFirestore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent and not attached; the view is only placed on screen by
        // setContentView below.
        val view = layoutInflater.inflate(2131427356, null, false)
        // Holds the ID currently being checked, so the exception at the end names the first view
        // that was absent.
        var i = 2131230827
        val button = ViewBindings.findChildViewById(view, 2131230827) as MaterialButton?
        if (button != null) {
            i = 2131230828
            val button2 = ViewBindings.findChildViewById(view, 2131230828) as MaterialButton?
            if (button2 != null) {
                i = 2131230834
                // Some views are only checked for presence and are not kept in the binding.
                if (ViewBindings.findChildViewById(view, 2131230834) as MaterialCardView? != null) {
                    i = 2131230913
                    val editText = ViewBindings.findChildViewById(view, 2131230913) as TextInputEditText?
                    if (editText != null) {
                        i = 2131230914
                        val editText2 = ViewBindings.findChildViewById(view, 2131230914) as TextInputEditText?
                        if (editText2 != null) {
                            i = 2131230964
                            if (ViewBindings.findChildViewById(view, 2131230964) as ImageView? != null) {
                                i = 2131231214
                                if (ViewBindings.findChildViewById(view, 2131231214) as TextInputLayout? != null) {
                                    i = 2131231215
                                    if (ViewBindings.findChildViewById(view, 2131231215) as TextInputLayout? != null) {
                                        i = 2131231238
                                        if (ViewBindings.findChildViewById(view, 2131231238) as TextView? != null) {
                                            i = 2131231241
                                            if (ViewBindings.findChildViewById(view, 2131231241) as TextView? != null) {
                                                i = 2131231242
                                                if (ViewBindings.findChildViewById(view, 2131231242) as TextView? != null) {
                                                    // The inflated root must be a ConstraintLayout, or
                                                    // this cast throws ClassCastException.
                                                    val constraintLayout = view as ConstraintLayout
                                                    binding = LoginBinding(constraintLayout, button, button2, editText, editText2)
                                                    setContentView(constraintLayout)
                                                    getSharedPreferences("ixnovik_users_prefs", MODE_PRIVATE)
                                                    // With a stored session user, the login UI is
                                                    // skipped and no click listeners are attached.
                                                    val current = SessionStore.getCurrentUser(this)
                                                    if (current != null) {
                                                        navigateByRole(current.role)
                                                    } else {
                                                        // Both buttons share one listener class, told apart
                                                        // by the integer argument: 0 for the primary button
                                                        // and 1 for the secondary.
                                                        val loginClickListener = LoginClickListener(this, 0)
                                                        binding.primaryButton.setOnClickListener(loginClickListener)
                                                        val secondaryClickListener = LoginClickListener(this, 1)
                                                        binding.secondaryButton.setOnClickListener(secondaryClickListener)
                                                    }
                                                    // Returning here is the only way to avoid the
                                                    // exception below.
                                                    return
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null.
        throw NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(i))
    }

    fun navigateByRole(role: String) {
        var activityClass: Class<*>? = null
        // Lowercasing with Locale.ROOT keeps the match independent of the device language. For
        // example, "KAM" becomes "kam" and opens VendorActivity, and "Medico" becomes "medico" and
        // opens DoctorActivity.
        val lowerCase = role.lowercase(Locale.ROOT)

        when (lowerCase) {
            "vendedor", "kam" -> activityClass = VendorActivity::class.java
            "medico" -> activityClass = DoctorActivity::class.java
        }

        // Any other role, including an empty string, shows a toast and leaves this activity open.
        if (activityClass == null) {
            showToast("Rol no válido")
            return
        }
        startActivity(Intent(this, activityClass))
        // Finishing after starting the next screen removes login from the back stack.
        finish()
    }

    /**
     * Turns both login buttons on or off together.
     */
    fun setButtonsEnabled(enabled: Boolean) {
        binding.primaryButton.isEnabled = enabled
        binding.secondaryButton.isEnabled = enabled
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
