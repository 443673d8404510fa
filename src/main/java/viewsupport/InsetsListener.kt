/*
 * Applies insets to a view and returns the resulting insets; both may be null.
 */
package viewsupport

import android.view.View

interface InsetsListener {
    fun onApplyWindowInsets(v: View?, insets: WindowInsetsData?): WindowInsetsData?
}
