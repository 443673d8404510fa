package app.result

/**
 * A resource and the holder that owns it; onError keeps a failure for that owner.
 */
class ResourceHolder(@JvmField val resource: Any?, @JvmField val parent: Any?) {
    var error: Throwable? = null

    fun onError(e: Throwable) {
        error = e
    }
}
