package rpc

/**
 * The status with which a channel's state changed.
 */
class CallStatus(val code: Int, val description: String?)
