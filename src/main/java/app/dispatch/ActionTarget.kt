/*
 * Receives integer action codes; each implementer decides what a code means.
 */
package app.dispatch

interface ActionTarget {
    fun dispatch(action: Int)
}
