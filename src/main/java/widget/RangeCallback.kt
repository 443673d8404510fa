/*
 * Told which position's item range changed; only a start position is given.
 */
package widget

interface RangeCallback {
    fun onItemRangeChanged(position: Int)
}
