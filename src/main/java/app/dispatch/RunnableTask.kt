/*
 * Wraps a deferred action in a Runnable whose run() casts target according to kind and hands arg
 * to it. Kind 0 dispatches arg to an ActionTarget, 1 releases the registry entry keyed by arg, 2
 * shows arg as an error code in the status text, and any other kind calls z on a
 * SideSheetBehavior.
 */
package app.dispatch

import android.view.View
import checks.Assertions
import com.google.android.material.sidesheet.SideSheetBehavior
import com.ixnovik.app.WearableMonitorActivity
import registry.TargetHandle
import registry.TargetRegistry

// kind selects which deferred action run() performs on target
class RunnableTask(
    val target: Any?, val arg: Int, val kind: Int
): Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as ActionTarget).dispatch(arg)
            1 -> {
                val registry = target as TargetRegistry
                val target: TargetHandle? = registry.targets.get(arg)
                // A missing entry fails this assertion before anything is removed.
                Assertions.assertTrue(
                    target != null, "Tried to release nonexistent target: %s", arg
                )
                // The references stored under arg are dropped from the router before the target
                // itself, and the two maps are cleared last, so target.id is still readable when
                // handles is cleaned.
                for (entry in registry.store.removeReferences(arg)) {
                    registry.router.delegate().removeReference(entry)
                }
                registry.router.delegate().removeTarget(target!!)
                registry.targets.remove(arg)
                registry.handles.remove(target.id)
            }
            2 -> (target as WearableMonitorActivity).txtStatus.setText(
                "Error descubriendo servicios ($arg)"
            )
            else -> ((target as SideSheetBehavior<*>).w.get() as View?)?.let {
                // Runs only when w.get() yields a View; otherwise nothing happens.
                target.z(it, arg, false)
            }
        }
    }
}
