/*
 * delaySeconds starts at 30 and is changed from outside; HelpersTest shows network failures
 * doubling it up to 960.
 */
package runtime

import android.os.Handler
import android.util.Log

/**
 * Refreshes a token through refreshTask on handler, delaySeconds after a failure.
 */
class TokenRefresher(val handler: Handler, val refreshTask: Runnable) {
    var delaySeconds = 30L
    var nextRefreshMillis = -1L

    class RefreshLog {
        fun write(message: String) {
            Log.d("TokenRefresher", message)
        }
    }

    companion object {
        /**
         * One logger shared by all instances, visible to Java as a static field.
         */
        @JvmField
        val logger = RefreshLog()
    }
}
