/*
 * Pairs a Lifecycle with a mutable list of untyped pending entries.
 */
package app.result

import androidx.lifecycle.Lifecycle

class LifecycleRegistration(val lifecycle: Lifecycle) {
    val pending: ArrayList<Any> = ArrayList()
}
