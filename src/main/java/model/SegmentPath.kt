/*
 * lastSegment throws on an empty path, while popLast on an empty path returns another empty path.
 */
package model

/**
 * A slash-free path as its segments; paths with the same segments are equal.
 */
data class SegmentPath(val segments: List<String>) {
    fun lastSegment() = segments.last()

    fun popLast() = SegmentPath(segments.dropLast(1))
}
