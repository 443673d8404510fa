/*
 * Callbacks a channel uses for transport attributes and connection state; attributes are nullable.
 */
package transport

import rpc.TransportAttributes

interface ChannelCallbacks {
    fun identity(attributes: TransportAttributes?): TransportAttributes?
    fun setConnected(b: Boolean)
}
