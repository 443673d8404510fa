/*
 * Four pieces of state must stay in step: the number-to-target map, the id-to-number map, the
 * per-number reference lists and the delegate's two sets. Releasing a target, as HelpersTest
 * drives it, clears the target's entries from all four.
 */
package registry

/**
 * Targets by their number, their numbers by the target's id, the references recorded for each
 * number, and the router whose delegate holds both targets and references.
 */
class TargetRegistry {
    class ReferenceStore {
        private val references = HashMap<Int, MutableList<Any>>()

        /**
         * Entries for one number accumulate in insertion order, and duplicates are kept.
         */
        fun addReference(entry: Any, targetId: Int) {
            references.getOrPut(targetId) { ArrayList() }.add(entry)
        }

        /** The entries recorded for the target, which are forgotten. */
        fun removeReferences(targetId: Int): List<Any> = references.remove(targetId) ?: emptyList()
    }

    class Delegate {
        val references = HashSet<Any>()
        val targets = HashSet<TargetHandle>()

        /**
         * Removing an entry that is not in the set does nothing.
         */
        fun removeReference(entry: Any) {
            references.remove(entry)
        }

        fun removeTarget(handle: TargetHandle) {
            targets.remove(handle)
        }
    }

    class Router(private val delegate: Delegate) {
        fun delegate() = delegate
    }

    /**
     * Keyed by target number; handles holds the reverse mapping from a target's id to its number.
     */
    val targets = HashMap<Int, TargetHandle>()
    val handles = HashMap<Any, Int>()
    val store = ReferenceStore()
    val router = Router(Delegate())
}
