package base

import androidx.appcompat.app.AppCompatActivity

/**
 * The app's AppCompatActivity, base of the login, registration and profile screens.
 */
open class BaseActivity : AppCompatActivity()
