/*
 * Holders form a chain through parent. onError records only the latest throwable and replaces any
 * earlier one.
 */
package app.result

/**
 * A resource and the holder that owns it; onError keeps a failure for that owner.
 */
class ResourceHolder(@JvmField val resource: Resource?, @JvmField val parent: ResourceHolder?) {
    var error: Throwable? = null

    fun onError(e: Throwable) {
        error = e
    }
}
