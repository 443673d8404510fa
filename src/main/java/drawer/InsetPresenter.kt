/*
 * Holds the two drawer views plus mutable inset state, starting at zero with insetting on.
 */
package drawer

import android.view.View
import android.view.ViewGroup

/**
 * The drawer's header and menu, and the top inset last applied to them.
 */
class InsetPresenter(val headerContainer: ViewGroup, val menuView: View) {
    var topInset = 0
    var applyTopInset = true
}
