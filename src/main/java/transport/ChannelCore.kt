/*
 * Shutdown advances through flags. terminating is set from outside, shutdownSubchannels empties
 * the subchannel set, and the in-use tracker drops transports as they go idle. maybeTerminate sets
 * terminated only once all three conditions hold, so it can be called after each change, and it
 * never clears terminated again.
 */
package transport

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A channel's shutdown state: its transports in use, its subchannels and its name resolver.
 */
class ChannelCore {
    class InUseTracker {
        val inUse = HashSet<Any>()

        /**
         * Set semantics make repeated updates with the same flag harmless.
         */
        fun update(transport: Any, isInUse: Boolean) {
            if (isInUse) inUse.add(transport) else inUse.remove(transport)
        }
    }

    val inUseTracker = InUseTracker()
    val delayedTransport = Any()
    val shutdown = AtomicBoolean()
    val subchannels = HashSet<Any>()
    var terminating = false
    var resolverShutdown = false
    var terminated = false

    fun shutdownResolver(restart: Boolean) {
        // restart true leaves the resolver marked running; false marks it shut down.
        resolverShutdown = !restart
    }

    companion object {
        @JvmStatic
        fun shutdownSubchannels(channel: ChannelCore) {
            channel.subchannels.clear()
        }

        /**
         * Terminates once terminating with no subchannel and no transport in use left.
         */
        @JvmStatic
        fun maybeTerminate(channel: ChannelCore) {
            // For example, terminating with one transport still in use leaves terminated false
            // until update(transport, false) empties the set and this check runs again.
            if (channel.terminating && channel.subchannels.isEmpty() && channel.inUseTracker.inUse.isEmpty()) {
                channel.terminated = true
            }
        }
    }
}
