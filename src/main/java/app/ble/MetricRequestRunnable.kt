/*
 * Sends one metric command through the activity's sendOfficialCommand when this gatt is still
 * current. It logs a listen window of 12 s for heart_rate and 6 s for anything else, but the
 * length is only logged and nothing here waits. Failures while sending are caught and logged, with
 * "desconocido" when the exception has no message.
 */
package app.ble

import android.bluetooth.BluetoothGatt
import com.ixnovik.app.WearableMonitorActivity

class MetricRequestRunnable(
    private val activity: WearableMonitorActivity,
    private val gatt: BluetoothGatt,
    private val label: String,
    private val commandName: String,
    private val payload: ByteArray,
    private val metric: String
) : Runnable {

    override fun run() {
        runCatching {
            if (gatt != this.activity.gatt) {
                this.activity.appendLog("METRIC STOP -> conexión cerrada")
                return@runCatching
            }
            this.activity.appendLog("METRIC ONE SHOT -> $label / $commandName")
            this.activity.sendOfficialCommand(gatt, payload, "$label:$commandName")
            val seconds = if (metric == "heart_rate") 12 else 6
            this.activity.appendLog("METRIC LISTEN WINDOW -> ${seconds}s [$commandName]")
        }.onFailure { throwable ->
            this.activity.appendLog("METRIC ERROR -> " + (throwable.message ?: "desconocido"))
        }
    }
}
