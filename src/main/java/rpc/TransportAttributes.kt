package rpc

/**
 * Attributes of a ready transport.
 */
class TransportAttributes(val values: Map<String, Any?>)
