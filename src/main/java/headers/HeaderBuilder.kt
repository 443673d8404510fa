/*
 * Even positions hold names and odd positions values; nothing checks that the list stays paired.
 */
package headers

/**
 * Header names and values, one after the other.
 */
class HeaderBuilder {
    val entries = ArrayList<String>()
}
