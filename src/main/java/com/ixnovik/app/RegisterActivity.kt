/*
 * Registration screen. It inflates its layout and confirms that each required child view exists,
 * throwing with the name of the first one missing. The binding keeps the root, the submit button,
 * four edit texts, the radio group and the toolbar, while the two radio buttons are only checked
 * for presence. Toolbar navigation and the submit button share one listener class, told apart by
 * an integer. setLoading and showToast let other code update the screen while a registration is in
 * progress. FirebaseAuth and FirebaseFirestore come from lazy holders resolved on first access.
 */
package com.ixnovik.app

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.ble.LazyProvider
import app.ble.RegisterButtonListener
import base.BaseActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import ui.RegisterBinding
import util.LazyFactory
import viewutil.ViewBindings

class RegisterActivity : BaseActivity() {
    companion object {
        const val defaultFlags = 0
    }

    /**
     * Assigned in onCreate only after all nine lookups succeed; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: RegisterBinding
    val primaryLazy = LazyFactory.create(LazyProvider(4))
    val secondaryLazy = LazyFactory.create(LazyProvider(5))
    /**
     * Casts the lazily created value on each access; a value of another type throws
     * ClassCastException.
     */
    val auth get() = primaryLazy.value as FirebaseAuth
    val firestore get() = secondaryLazy.value as FirebaseFirestore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent and not attached until setContentView.
        val view = layoutInflater.inflate(2131427358, null, false)
        // Tracks the ID being looked up, so the exception names the first view not found.
        var i = 2131230829
        val button = ViewBindings.findChildViewById(view, 2131230829) as MaterialButton?
        if (button != null) {
            i = 2131230909
            val editText = ViewBindings.findChildViewById(view, 2131230909) as TextInputEditText?
            if (editText != null) {
                i = 2131230910
                val editText2 = ViewBindings.findChildViewById(view, 2131230910) as TextInputEditText?
                if (editText2 != null) {
                    i = 2131230911
                    val editText3 = ViewBindings.findChildViewById(view, 2131230911) as TextInputEditText?
                    if (editText3 != null) {
                        i = 2131230912
                        val editText4 = ViewBindings.findChildViewById(view, 2131230912) as TextInputEditText?
                        if (editText4 != null) {
                            i = 2131231110
                            // The two radio buttons are required to exist but are not stored in
                            // the binding.
                            if (ViewBindings.findChildViewById(view, 2131231110) as RadioButton? != null) {
                                i = 2131231111
                                if (ViewBindings.findChildViewById(view, 2131231111) as RadioButton? != null) {
                                    i = 2131231120
                                    val radioGroup = ViewBindings.findChildViewById(view, 2131231120) as RadioGroup?
                                    if (radioGroup != null) {
                                        i = 2131231221
                                        val materialToolbar = ViewBindings.findChildViewById(view, 2131231221) as MaterialToolbar?
                                        if (materialToolbar != null) {
                                            // The root view must be a ConstraintLayout, or this
                                            // cast throws ClassCastException.
                                            val constraintLayout = view as ConstraintLayout
                                            binding = RegisterBinding(constraintLayout, button, editText, editText2, editText3, editText4, radioGroup, materialToolbar)
                                            setContentView(constraintLayout)
                                            // The integer argument distinguishes uses of the same
                                            // listener class: 0 for toolbar navigation and 1 for
                                            // the submit button.
                                            val registerClickListener = RegisterButtonListener(this, 0)
                                            binding.toolbar.setNavigationOnClickListener(registerClickListener)
                                            val buttonClickListener = RegisterButtonListener(this, 1)
                                            binding.submitButton.setOnClickListener(buttonClickListener)
                                            // Returning here skips the exception, which is reached
                                            // only when a lookup returned null.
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
        // getResourceName turns the tracked ID into a readable resource name for the error
        // message.
        throw NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(i))
    }

    /**
     * Disables submit while loading and enables it again when loading ends; it needs binding, so
     * it must not run before onCreate.
     */
    fun setLoading(isLoading: Boolean) {
        binding.submitButton.isEnabled = !isLoading
    }

    /**
     * Short toast shown on this activity.
     */
    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
