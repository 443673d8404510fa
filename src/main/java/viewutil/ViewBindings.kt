/*
 * Searches the children in index order and returns the first match, so when two subtrees hold the
 * id, the lower-index child's wins; a root that is not a ViewGroup returns null.
 */
package viewutil

import android.view.View
import android.view.ViewGroup

object ViewBindings {
    /**
     * Looks the id up below each direct child of the root, as view binding does, so the root
     * itself never matches. Null when no child holds it.
     */
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val view = rootView.getChildAt(i).findViewById<View>(id)
            if (view != null) return view
        }
        return null
    }
}
