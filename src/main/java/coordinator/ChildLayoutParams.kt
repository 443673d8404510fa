/*
 * Lets code name CoordinatorLayout's per-child layout params by a shorter alias.
 */
package coordinator

import androidx.coordinatorlayout.widget.CoordinatorLayout

typealias ChildLayoutParams = CoordinatorLayout.LayoutParams
