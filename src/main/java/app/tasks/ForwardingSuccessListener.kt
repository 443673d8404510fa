/*
 * Adapts a Kotlin function to OnSuccessListener. The result goes to the handler as it is, and the
 * handler's return value is dropped.
 */
package app.tasks

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Hands a Task's result to the handler; kind tells which step of the flow it stands for.
 */
class ForwardingSuccessListener(
    private val handler: (Any?) -> Any?,
    private val kind: Int
) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        handler(result)
    }
}
