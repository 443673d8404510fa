/*
 * decorInsets starts all zero; decorated edges add it outside the margins, as HelpersTest shows.
 */
package layout

import android.graphics.Rect
import android.view.ViewGroup

/**
 * An item's layout params: its margins and the insets that decorations add around it.
 */
class ItemLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    val decorInsets = Rect()
}
