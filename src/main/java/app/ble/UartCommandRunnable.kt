/*
 * Sends one handshake command from the schedule that GattActionRunnable action 9 posts, tagging it
 * with an AUTO prefix.
 */
package app.ble

import android.bluetooth.BluetoothGatt
import com.ixnovik.app.WearableMonitorActivity

class UartCommandRunnable(
    private val activity: WearableMonitorActivity,
    private val gatt: BluetoothGatt,
    private val commandName: String,
    private val payload: ByteArray
) : Runnable {

    override fun run() {
        runCatching {
            // If the connection changed, the handshake flags are cleared here, so the metric
            // buttons are refreshed without waiting for the handshake's end step.
            if (gatt != this.activity.gatt) {
                this.activity.appendLog("AUTO UART STOP -> conexión cerrada")
                this.activity.handshakeBusy = false
                this.activity.handshakeDone = false
                this.activity.updateMetricButtons()
                return@runCatching
            }
            this.activity.appendLog("AUTO OFFICIAL -> $commandName")
            // Exceptions from sending are caught and logged, so a failure here does not stop
            // commands that are already posted.
            this.activity.sendOfficialCommand(gatt, payload, "AUTO:$commandName")
            this.activity.appendLog("AUTO LISTEN WINDOW -> 6s [$commandName]")
        }.onFailure { throwable ->
            this.activity.appendLog("AUTO UART ERROR -> " + (throwable.message ?: "desconocido"))
        }
    }
}
