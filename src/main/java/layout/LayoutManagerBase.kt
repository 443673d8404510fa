/*
 * The width, children and start and end padding that layout code reads.
 */
package layout

import android.view.View

interface LayoutManagerBase {
    val width: Int
    fun childAt(index: Int): View?
    fun startPadding(): Int
    fun endPadding(): Int
}
