/*
 * Reports the position of the page that became selected.
 */
package widget

interface SelectionCallback {
    fun onPageSelected(position: Int)
}
