/*
 * Something that can be told to increment a count it keeps.
 */
package counters

interface Counter {
    fun increment()
}
