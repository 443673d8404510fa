/*
 * Holds up to three untyped, nullable values plus an int kind tag.
 */
package holders

class MultiValueHolder(val first: Any?, val second: Any?, val third: Any?, val kind: Int)
