/*
 * A Runnable, so it can be posted to run later. It starts the monitor on top of the given activity
 * and leaves that activity open.
 */
package app.monitor

import android.app.Activity
import android.content.Intent
import com.ixnovik.app.WearableMonitorActivity

/**
 * Opens the band monitor from the given screen.
 */
class OpenMonitorTask(private val activity: Activity, private val kind: Int) : Runnable {
    override fun run() {
        activity.startActivity(Intent(activity, WearableMonitorActivity::class.java))
    }
}
