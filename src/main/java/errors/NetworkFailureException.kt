/*
 * Marks a failure as network-related; its message may be null.
 */
package errors

class NetworkFailureException(message: String?) : Exception(message)
