/*
 * Filters BLE scan results down to target devices, keeps one entry per address in foundDevices,
 * refreshes the list and status text, and may start an automatic connection. Auto-connect needs an
 * address in targetAddresses, no gatt, no connecting or pending address, scanRunning false, and an
 * address different from both targetAddress and lastAddress. Storing lastAddress first keeps
 * repeated results from posting twice. A scan failure clears scanning and shows the error code.
 */
package app.ble

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import app.dispatch.DelayedRunnable
import app.text.StringUtils
import com.ixnovik.app.R
import com.ixnovik.app.WearableMonitorActivity
import java.util.Locale

class ScanEventCallback(val activity: WearableMonitorActivity) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        val device = result.device ?: return
        val addr = device.address ?: return
        val rssi = result.rssi
        val a = activity

        if (!a.isTargetDevice(device)) return

        val s = a.foundDevices
        // A device seen again is dropped before rendering, so its newer RSSI never reaches
        // renderDevices.
        for (x in s) {
            if (x.address == addr) return
        }

        s.add(device)
        a.renderDevices(rssi)
        a.txtStatus.setText("KY11/EY11 detectado: " + (device.name ?: addr))
        val normalized = device.address?.let { StringUtils.trim(it).toString().uppercase(Locale.ROOT) }
        if (normalized != null && a.targetAddresses.contains(normalized) && normalized != a.targetAddress && a.gatt == null && !a.connecting && normalized != a.lastAddress && !a.scanRunning && a.pendingAddress == null) {
            a.lastAddress = normalized
            a.appendLog("AUTO CONNECT TARGET -> " + (device.name ?: "KY11") + " " + normalized)
            a.mainHandler.post(DelayedRunnable(22, a, device))
        }
    }

    override fun onScanFailed(errorCode: Int) {
        val a = activity

        a.scanning = false
        a.txtStatus.setText(a.getString(R.string.scan_failed, errorCode))
        a.appendLog("SCAN FAILED: code=" + errorCode)
    }
}
