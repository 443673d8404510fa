/*
 * Four side insets with data-class value equality; EMPTY is one shared all-zero instance.
 */
package app.wrap

data class InsetValues(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    companion object {
        @JvmField
        val EMPTY = InsetValues(0, 0, 0, 0)
    }
}
