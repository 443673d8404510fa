/*
 * Runs one delayed step of a metric request and does nothing once its gatt is no longer the
 * activity's current one. Action 0 sends the single-byte STOP_HEART_RATE command. Action 1 ends
 * the request, reports it and re-enables the metric buttons. Action 2 or any other value calls
 * requestMetric again with the label.
 */
package app.ble

import android.bluetooth.BluetoothGatt
import com.ixnovik.app.WearableMonitorActivity

class MetricStepRunnable(
    private val activity: WearableMonitorActivity,
    private val gatt: BluetoothGatt,
    private val label: String,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                if (gatt == this.activity.gatt) {
                    this.activity.appendLog("METRIC ONE SHOT -> $label / STOP_HEART_RATE")
                    this.activity.sendOfficialCommand(gatt, WearableMonitorActivity.singleByte(0x42), "$label:STOP_HEART_RATE")
                }
            }
            1 -> {
                if (gatt == this.activity.gatt) {
                    this.activity.appendLog("METRIC REQUEST END -> $label")
                    this.activity.setStatus("Conectado • métrica finalizada; revisa RX/NTF")
                    this.activity.setMetricButtonsEnabled(true)
                }
            }
            2 -> {
                if (gatt == this.activity.gatt) {
                    this.activity.requestMetric(label)
                }
            }
            else -> {
                if (gatt == this.activity.gatt) {
                    this.activity.requestMetric(label)
                }
            }
        }
    }
}
