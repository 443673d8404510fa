/*
 * Immutable insets plus a consumed flag. of() reads a WindowInsetsCompat and toCompat() builds one
 * back, though toCompat() carries only the four sides and not the consumed flag. Consuming returns
 * a new instance and never changes this one.
 */
package viewsupport

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import app.wrap.InsetValues

/**
 * Window insets in pixels; impl tells whether they were consumed and consumes them.
 */
class WindowInsetsData(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int,
    private val consumed: Boolean = false
) {
    /**
     * Each instance carries its own Impl, which reads this instance's fields.
     */
    val impl = Impl()

    fun left() = left
    fun top() = top
    fun right() = right
    fun bottom() = bottom

    /** The same insets in the form that a CoordinatorLayout.Behavior receives and returns. */
    fun toCompat(): WindowInsetsCompat = WindowInsetsCompat.Builder()
        .setSystemWindowInsets(Insets.of(left, top, right, bottom)).build()

    inner class Impl {
        fun systemInsets() = InsetValues(left, top, right, bottom)
        fun isConsumed() = consumed
        // Consuming (0, 24, 0, 48) yields (0, 0, 0, 0) with consumed true, and the original keeps
        // its values.
        fun consumeSystemInsets() = WindowInsetsData(0, 0, 0, 0, true)
    }

    override fun equals(other: Any?) = other is WindowInsetsData && other.left == left && other.top == top &&
        other.right == right && other.bottom == bottom && other.consumed == consumed

    /**
     * consumed is left out of the hash, so a consumed and an unconsumed instance with equal sides
     * share a hash but are not equal, which keeps equals and hashCode consistent.
     */
    override fun hashCode() = ((left * 31 + top) * 31 + right) * 31 + bottom

    companion object {
        fun of(insets: WindowInsetsCompat) = WindowInsetsData(insets.systemWindowInsetLeft, insets.systemWindowInsetTop,
            insets.systemWindowInsetRight, insets.systemWindowInsetBottom, insets.isConsumed)
    }
}
