/*
 * Builds the message only when the check fails, then throws IllegalStateException.
 */
package checks

object Assertions {
    @JvmStatic
    fun assertTrue(condition: Boolean, format: String, vararg args: Any?) {
        if (!condition) throw IllegalStateException(String.format(format, *args))
    }
}
