/*
 * Handles Bluetooth GATT events for the connected wearable and passes their results to the
 * activity. A connection change is handed to a runnable on the UI thread. A successful service
 * discovery builds a readable report and a JSON document, stores the JSON in lastJson, sets
 * servicesReady and schedules GattActionRunnable steps on mainHandler. Notifications and reads are
 * logged as hex and passed to handleNotification and applyCandidate, and data on 6e400003 can set
 * uartReady as a fallback. A successful CCCD write on that characteristic either completes a
 * running handshake or resumes queuedMetric, and the callbacks share state only through these
 * activity fields.
 */
package app.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import app.dispatch.DelayedRunnable
import app.dispatch.RunnableTask
import app.model.CommandPair
import app.text.StringUtils
import app.util.HexFormatter
import com.ixnovik.app.R
import com.ixnovik.app.WearableMonitorActivity
import java.util.Locale

class GattEventCallback(val activity: WearableMonitorActivity) : BluetoothGattCallback() {
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        // GATT callbacks arrive on a binder thread, not the main thread, so the state change and
        // this callback are handed to runOnUiThread together.
        activity.runOnUiThread(ConnectionStateRunnable(newState, activity, gatt, status, this))
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        // Only logged; the negotiated MTU is not kept anywhere.
        activity.appendLog("MTU -> " + mtu + " status=" + status)
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        val a = activity

        // On failure nothing is rendered and servicesReady is left untouched; a RunnableTask with
        // code 2 receives the status on the UI thread.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            a.appendLog("SERVICES DISCOVERY FAILED -> status=" + status)
            a.runOnUiThread(RunnableTask(a, status, 2))
            return
        }

        // Render each service/characteristic with names + properties
        val sb = StringBuilder()
        // A missing name falls back to the unknown string resource, and a missing address falls
        // back to an empty string.
        val deviceName = gatt.device.name ?: a.getString(R.string.unknown)
        sb.append("Dispositivo: ").append(deviceName).append('\n')
        val mac = gatt.device.address ?: ""
        sb.append("MAC: ").append(mac).append('\n')
        sb.append("Servicios detectados: ").append(WearableMonitorActivity.distinctServices(gatt).size).append('\n')
        // Indices are 1-based and restart for each service, so the second characteristic of the
        // third service prints under [S3] as [C2].
        var sIndex = 0
        for (s in WearableMonitorActivity.distinctServices(gatt)) {
            sIndex++
            sb.append('\n')
            sb.append("[S").append(sIndex).append("] ").append(s.uuid).append('\n')
            sb.append("  Tipo: ").append(WearableMonitorActivity.describeService(s.uuid.toString())).append('\n')
            var cIndex = 0
            for (ch in s.characteristics) {
                cIndex++
                sb.append("  - [C").append(cIndex).append("] ").append(ch.uuid).append('\n')
                sb.append("    Nombre: ").append(WearableMonitorActivity.describeCharacteristic(ch.uuid.toString())).append('\n')
                sb.append("    Props: ").append(WearableMonitorActivity.describeProperties(ch)).append('\n')
                // Each descriptor adds only its UUID; a characteristic with none gets no Desc
                // lines.
                if (!ch.descriptors.isEmpty()) {
                    for (d in ch.descriptors) {
                        sb.append("    Desc: ").append(d.uuid).append('\n')
                    }
                }
            }
        }
        val pretty = sb.toString()

        // Build JSON
        val json = StringBuilder()
        // The JSON is written by hand: names and property text pass through escapeJson, while
        // UUIDs go in unescaped because UUID.toString yields only hex digits and hyphens.
        json.append("{")
        json.append("\"deviceName\":\"").append(WearableMonitorActivity.escapeJson(gatt.device.name ?: a.getString(R.string.unknown))).append("\",")
        json.append("\"mac\":\"").append(WearableMonitorActivity.escapeJson(gatt.device.address ?: "")).append("\",")
        json.append("\"services\":[")
        var sIdx = 0
        for (s in WearableMonitorActivity.distinctServices(gatt)) {
            sIdx++
            if (sIdx > 1) json.append(",")
            json.append("{")
            json.append("\"uuid\":\"").append(s.uuid).append("\",")
            json.append("\"name\":\"").append(WearableMonitorActivity.escapeJson(WearableMonitorActivity.describeService(s.uuid.toString()))).append("\",")
            json.append("\"characteristics\":[")
            var cIdx2 = 0
            for (ch in s.characteristics) {
                cIdx2++
                if (cIdx2 > 1) json.append(",")
                json.append("{")
                json.append("\"uuid\":\"").append(ch.uuid).append("\",")
                json.append("\"name\":\"").append(WearableMonitorActivity.escapeJson(WearableMonitorActivity.describeCharacteristic(ch.uuid.toString()))).append("\",")
                json.append("\"properties\":\"").append(WearableMonitorActivity.escapeJson(WearableMonitorActivity.describeProperties(ch))).append("\",")
                json.append("\"descriptors\":[")
                var dIdx2 = 0
                for (d in ch.descriptors) {
                    dIdx2++
                    if (dIdx2 > 1) json.append(",")
                    json.append("\"").append(d.uuid).append("\"")
                }
                json.append("]")
                json.append("}")
            }
            json.append("]")
            json.append("}")
        }
        json.append("]")
        json.append("}")

        val jsonStr = json.toString()
        val d = CommandPair(pretty, jsonStr)
        // lastJson is set before the UI runnable is posted, so anything reading it afterwards sees
        // this discovery's report.
        a.lastJson = jsonStr
        // The text report and the JSON travel together in one CommandPair to a DelayedRunnable
        // with code 21.
        a.runOnUiThread(DelayedRunnable(21, a, d))
        a.servicesReady = true
        a.appendLog("SERVICES DISCOVERED -> " + WearableMonitorActivity.distinctServices(gatt).size)
        a.appendLog("PASSIVE WAIT -> sin comandos, sin lectura automática")
        a.runOnUiThread(ConnectionStatusRunnable(a, 2))
        // passiveMode works once: clearing it here means only the next successful discovery
        // schedules step 7 at 300 ms, while step 8 at 800 ms is scheduled on every successful
        // discovery.
        if (a.passiveMode) {
            a.passiveMode = false
            a.mainHandler.postDelayed(GattActionRunnable(a, gatt, 7), 300L)
        }
        a.mainHandler.postDelayed(GattActionRunnable(a, gatt, 8), 800L)
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic, value: ByteArray) {
        val shortUuid = StringUtils.substringBefore(ch.uuid.toString(), '-')
        val a = activity

        // Data arriving on 6e400003 before its CCCD write was confirmed still marks the UART
        // ready; the uartReady check keeps the log and status update from repeating.
        if (shortUuid.equals("6e400003", ignoreCase = true) && !a.uartReady) {
            a.uartReady = true
            a.appendLog("UART READY [NTF FALLBACK]")
            a.runOnUiThread(ConnectionStatusRunnable(a, 3))
        }
        a.appendLog("NTF " + shortUuid + " <- " + HexFormatter.format(value))
        // Every packet, whether or not it set uartReady, goes first to handleNotification and then
        // to applyCandidate with the same bytes.
        WearableMonitorActivity.handleNotification(a, gatt.device, ch, value)
        WearableMonitorActivity.applyCandidate(a, value)
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
        val shortUuid = StringUtils.substringBefore(ch.uuid.toString(), '-')
        val a = activity

        // This is the same fallback as for notifications, but tagged RX and sending status code 1.
        if (shortUuid.equals("6e400003", ignoreCase = true) && !a.uartReady) {
            a.uartReady = true
            a.appendLog("UART READY [RX FALLBACK]")
            a.runOnUiThread(ConnectionStatusRunnable(a, 1))
        }
        a.appendLog("RX " + shortUuid + " <- " + HexFormatter.format(value))
        WearableMonitorActivity.handleNotification(a, gatt.device, ch, value)
        WearableMonitorActivity.applyCandidate(a, value)
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        val shortUuid = StringUtils.substringBefore(descriptor.characteristic.uuid.toString(), '-')
        val a = activity

        a.appendLog("CCCD " + shortUuid + " status=" + status)
        // Only successful writes change state; a failed write is just logged before the final
        // post.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Lowercasing with Locale.ROOT keeps the comparisons independent of the device locale.
            val lower = shortUuid.lowercase(Locale.ROOT)
            if (lower == "6e400003") {
                a.uartReady = true
                a.runOnUiThread(ConnectionStatusRunnable(a, 4))
                // A handshake that is busy but not done is completed here, with step 9 posted
                // after 250 ms. Otherwise any queuedMetric is cleared before its
                // MetricStepRunnable (step 3) is posted after 500 ms, so it resumes only once.
                if (a.handshakeBusy && !a.handshakeDone) {
                    a.handshakeDone = true
                    a.appendLog("UART READY [CCCD]")
                    a.mainHandler.postDelayed(GattActionRunnable(a, gatt, 9), 250L)
                } else {
                    val metric = a.queuedMetric
                    if (metric != null) {
                        a.queuedMetric = null
                        a.appendLog("METRIC RESUME -> " + WearableMonitorActivity.metricLabel(metric))
                        a.mainHandler.postDelayed(MetricStepRunnable(a, gatt, metric, 3), 500L)
                    }
                }
            } else if (lower == "0000fec9" || lower == "0000fea1") {
                // Writes on these two characteristics are only logged as ignored.
                a.appendLog("FEE7 IGNORE -> " + shortUuid + " (UART oficial)")
            }
        }
        // This is posted after every descriptor write, whether it succeeded or failed and whatever
        // characteristic it was for.
        a.mainHandler.post(GattActionRunnable(a, gatt, 10))
    }
}
