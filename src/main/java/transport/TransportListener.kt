/*
 * Told when the channel's state changes, with a possibly null status, and when it shuts down.
 */
package transport

import rpc.CallStatus

interface TransportListener {
    fun onChannelStateChanged(status: CallStatus?)
    fun onShutdown()
}
