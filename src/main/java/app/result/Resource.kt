/*
 * A contract of four calls without arguments; only isDone returns a value.
 */
package app.result

interface Resource {
    fun isDone(): Boolean
    fun execute()
    fun close()
    fun reset()
}
