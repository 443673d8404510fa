/*
 * Each byte is masked to 0..255 first, so -1 prints FF. A null array gives an empty string.
 */
package app.util

object HexFormatter {
    /** Upper-case hex bytes separated by spaces, e.g. "0A 48". */
    @JvmStatic
    fun format(bytes: ByteArray?) = bytes?.joinToString(" ") { "%02X".format(it.toInt() and 0xFF) } ?: ""
}
