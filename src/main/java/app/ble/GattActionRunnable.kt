/*
 * Actions 0, 2, 4, 5, 6 and unknown values move on through the activity's subscribeNext without
 * checking which gatt is current. The other actions first check that this gatt is still the
 * activity's current one. Action 9 schedules the UART handshake commands and then action 3, which
 * ends the handshake and resumes any metric queued while it ran. Actions 1, 7 and 8 log
 * passive-mode or resume events: 7 also calls skipHandshake, and 8 sets the subscribing flag.
 */
package app.ble

import android.bluetooth.BluetoothGatt
import com.ixnovik.app.WearableMonitorActivity

// Runs one delayed step of the GATT setup flow, selected by [action].
class GattActionRunnable(
    private val activity: WearableMonitorActivity,
    private val gatt: BluetoothGatt,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> this.activity.subscribeNext(gatt)
            1 -> {
                if (gatt == this.activity.gatt) {
                    this.activity.appendLog("PASSIVE MODE -> still connected after 10s")
                }
            }
            2 -> {
                this.activity.subscribeNext(gatt)
            }
            3 -> {
                // The flags are reset before the gatt check, so they are cleared even when this
                // gatt is no longer the current one.
                this.activity.handshakeBusy = false
                this.activity.handshakeDone = false
                this.activity.updateMetricButtons()
                if (gatt == this.activity.gatt) {
                    this.activity.appendLog("AUTO HANDSHAKE UART END")
                    this.activity.txtStatus.text = "UART Wearfit listo; ya puedes pedir una métrica"
                    val pending = this.activity.queuedMetric
                    if (pending != null) {
                        // The queued metric is cleared before the retry is posted, so it resumes
                        // only once. MetricStepRunnable action 2 then calls requestMetric 700 ms
                        // later.
                        this.activity.queuedMetric = null
                        this.activity.appendLog("METRIC RESUME -> " + WearableMonitorActivity.metricLabel(pending))
                        this.activity.mainHandler.postDelayed(
                            MetricStepRunnable(this.activity, gatt, pending, 2),
                            700L)
                    }
                }
            }
            4 -> {
                this.activity.subscribeNext(gatt)
            }
            5 -> this.activity.subscribeNext(gatt)
            6 -> this.activity.subscribeNext(gatt)
            7 -> {
                if (gatt == this.activity.gatt) {
                    this.activity.appendLog("AUTO HANDSHAKE RESUME -> services ready")
                    this.activity.skipHandshake()
                }
            }
            8 -> {
                // The subscribing check means the window is logged and the flag is set only while
                // the flag is still false.
                if (gatt == this.activity.gatt && !this.activity.subscribing) {
                    this.activity.appendLog("PASSIVE OBSERVE WINDOW -> 8s")
                    this.activity.subscribing = true
                }
            }
            9 -> {
                if (gatt == this.activity.gatt && this.activity.handshakeBusy) {
                    this.activity.txtStatus.text = "Canal UART oficial listo; enviando handshake Wearfit"
                    val pairs = listOf(
                        "SETUP_UART" to WearableMonitorActivity.singleByte(0x0A),
                        "SETUP_PPG_UART" to WearableMonitorActivity.singleByte(0x48)
                    )
                    // Each command is posted at 700 ms plus 6 s per index, so SETUP_UART goes at
                    // 700 ms and SETUP_PPG_UART at 6700 ms.
                    val mainHandler = this.activity.mainHandler
                    // Each handshake command gets its own 6 s listen window.
                    pairs.forEachIndexed { index, (name, payload) ->
                        mainHandler.postDelayed(
                            UartCommandRunnable(this.activity, gatt, name, payload),
                            700L + index * 6_000L
                        )
                    }
                    // The end step follows the last window at 700 + 2 × 6000 = 12700 ms. Each
                    // command added to pairs pushes it back by 6 s.
                    mainHandler.postDelayed(
                        GattActionRunnable(this.activity, gatt, 3),
                        700L + pairs.size * 6_000L
                    )
                }
            }
            else -> this.activity.subscribeNext(gatt)
        }
    }
}
