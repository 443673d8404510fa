// Stand-in for Material's SideSheetBehavior, which Material 1.2.1 predates: it keeps the sheet's
// view (w) once laid out and settles it to a state (z): hidden slides it out, any other shows it.
package com.google.android.material.sidesheet

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import java.lang.ref.WeakReference

class SideSheetBehavior<V : View> : CoordinatorLayout.Behavior<V>() {
    var w: WeakReference<V> = WeakReference(null)
    var state = STATE_HIDDEN

    /**
     * This only records the view, whereas Material's version lays the child out and returns true.
     */
    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        w = WeakReference(child)
        return false
    }

    fun z(child: View, state: Int, isReleasing: Boolean) {
        this.state = state
        child.translationX = if (state == STATE_HIDDEN) child.width.toFloat() else 0f
    }

    companion object {
        const val STATE_EXPANDED = 3
        const val STATE_HIDDEN = 5
    }
}
