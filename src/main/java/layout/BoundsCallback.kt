/*
 * Lets a bounds check read child positions through an interface; findViewByPosition may return
 * null, and the decorated edges accept a null view.
 */
package layout

import android.view.View

/**
 * What a bounds check asks of a layout: its children and where they and the layout start and end.
 */
interface BoundsCallback {
    fun findViewByPosition(index: Int): View?
    fun getItemCount(): Int
    fun getDecoratedLeft(view: View?): Int
    fun getDecoratedRight(view: View?): Int
    fun getEndOffset(): Int
}
