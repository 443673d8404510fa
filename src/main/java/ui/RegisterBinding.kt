package ui

import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

/**
 * The registration screen's views, in the order RegisterActivity finds them.
 */
class RegisterBinding(
    val root: ConstraintLayout,
    val submitButton: MaterialButton,
    val confirmPasswordInput: TextInputEditText,
    val emailInput: TextInputEditText,
    val nameInput: TextInputEditText,
    val passwordInput: TextInputEditText,
    val roleGroup: RadioGroup,
    val toolbar: MaterialToolbar
)
