/*
 * Walks the view tree depth first, handling a parent before its children, so every listening view
 * gets the same insets; whatever a listener returns is ignored.
 */
package viewsupport

import android.view.View
import android.view.ViewGroup

object ViewHelper {
    /**
     * Hands the insets to each view below this one whose tag is an InsetsListener.
     */
    @JvmStatic
    fun dispatchInsets(view: View, insets: WindowInsetsData) {
        (view.tag as? InsetsListener)?.onApplyWindowInsets(view, insets)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) dispatchInsets(view.getChildAt(i), insets)
        }
    }
}
