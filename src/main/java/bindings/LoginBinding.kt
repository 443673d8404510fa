package bindings

import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

/**
 * The login screen's views that LoginActivity and its listeners use.
 */
class LoginBinding(
    val root: ConstraintLayout,
    val primaryButton: MaterialButton,
    val secondaryButton: MaterialButton,
    val emailInput: TextInputEditText,
    val passwordInput: TextInputEditText
)
