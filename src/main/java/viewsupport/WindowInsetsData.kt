package viewsupport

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
    val impl = Impl()

    fun left() = left
    fun top() = top
    fun right() = right
    fun bottom() = bottom

    inner class Impl {
        fun systemInsets() = InsetValues(left, top, right, bottom)
        fun isConsumed() = consumed
        fun consumeSystemInsets() = WindowInsetsData(0, 0, 0, 0, true)
    }

    override fun equals(other: Any?) = other is WindowInsetsData && other.left == left && other.top == top &&
        other.right == right && other.bottom == bottom && other.consumed == consumed

    override fun hashCode() = ((left * 31 + top) * 31 + right) * 31 + bottom
}
