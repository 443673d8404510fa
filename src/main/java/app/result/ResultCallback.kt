/*
 * Takes one untyped result, so implementers cast it to the type they expect.
 */
package app.result

interface ResultCallback {
    fun onActivityResult(result: Any?)
}
