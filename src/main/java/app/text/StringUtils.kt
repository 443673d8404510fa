/*
 * Static wrappers over Kotlin's string helpers, callable from Java through @JvmStatic; trim
 * removes whitespace at both ends.
 */
package app.text

object StringUtils {
    /** The text before the first delimiter, or all of it when there is none. */
    @JvmStatic
    fun substringBefore(text: String, delimiter: Char) = text.substringBefore(delimiter)

    @JvmStatic
    fun trim(text: CharSequence): CharSequence = text.trim()
}
