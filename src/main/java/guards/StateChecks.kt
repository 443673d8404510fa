/*
 * Throws IllegalStateException carrying the given message when the condition is false.
 */
package guards

object StateChecks {
    @JvmStatic
    fun checkState(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}
