/*
 * Keeps one callback per owner, so observing again with the same owner replaces that owner's
 * callback. A callback stays registered until forgetObserver removes it.
 */
package app.ble

/**
 * Holds the band's latest reading (its JSON) and hands each new one to the observers. The monitor
 * publishes from the Bluetooth thread, so access is synchronized.
 */
object WearableStore {
    /**
     * LinkedHashMap keeps insertion order, so callbacks run in the order their owners first
     * observed.
     */
    private val observers = LinkedHashMap<Any, (Any?) -> Any?>()
    private var latest: String? = null

    @Synchronized
    fun observe(owner: Any, callback: (Any?) -> Any?) {
        observers[owner] = callback
    }

    @Synchronized
    fun forgetObserver(owner: Any) {
        observers.remove(owner)
    }

    @Synchronized
    fun getLatestReading(): String? = latest

    fun publish(json: String) {
        // The snapshot is taken under the lock and the callbacks run outside it, so a callback may
        // observe or forget without blocking on this object.
        val callbacks = synchronized(this) {
            latest = json
            observers.values.toList()
        }
        // Callbacks run on the publishing thread, not on the UI thread.
        callbacks.forEach { it(json) }
    }
}
