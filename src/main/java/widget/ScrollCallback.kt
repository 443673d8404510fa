/*
 * Reports a scroll as a page position plus a fractional offset.
 */
package widget

interface ScrollCallback {
    fun onPageScrolled(position: Int, positionOffset: Float)
}
