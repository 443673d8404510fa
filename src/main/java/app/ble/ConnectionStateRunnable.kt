/*
 * Applies a GATT connection-state change to the activity on the thread that runs it. On connect it
 * records the device address, stops scanning, logs the address, status and bond state, and posts a
 * DelayedRunnable built with 20, the callback and the gatt to the activity's main handler. On a
 * disconnect of the activity's current gatt it resets the handshake, service, UART, passive and
 * queued-metric state, then closes the gatt and clears the reference. Any other state only changes
 * the status text, and only when there is no gatt or services are not ready.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import app.dispatch.DelayedRunnable
import com.ixnovik.app.WearableMonitorActivity

class ConnectionStateRunnable(
    private val newState: Int,
    private val activity: WearableMonitorActivity,
    private val gatt: BluetoothGatt,
    private val status: Int,
    private val callback: GattEventCallback
) : Runnable {

    override fun run() {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            this.activity.connecting = false
            this.activity.bluetoothEnabled = true
            this.activity.pendingAddress = gatt.device.address
            this.activity.stopScan()
            this.activity.setStatus("Conectado a " + (gatt.device.name ?: gatt.device.address))
            this.activity.appendLog("CONNECTED -> " + gatt.device.address + " status=" + status)
            // Bond values other than the three known states are logged as raw numbers.
            val bondState = gatt.device.bondState
            val bondName = when (bondState) {
                BluetoothDevice.BOND_NONE -> "NONE"
                BluetoothDevice.BOND_BONDING -> "BONDING"
                BluetoothDevice.BOND_BONDED -> "BONDED"
                else -> bondState.toString()
            }
            this.activity.appendLog("BOND STATE -> $bondName")
            // The follow-up step runs 800 ms after the connect, and it is posted whatever the bond
            // state turned out to be.
            this.activity.mainHandler.postDelayed(DelayedRunnable(20, callback, gatt), 800)
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A late disconnect from an older gatt, which connectTo already closed, leaves the
            // active connection alone.
            if (gatt != this.activity.gatt) return
            this.activity.connecting = false
            this.activity.stopScan()
            // GATT_SUCCESS uses a string resource, and status 19 gets a message asking the user to
            // scan again. Any other status shows its number, so status 8 gives "Desconectado
            // (status 8)".
            this.activity.txtStatus.text = when (status) {
                BluetoothGatt.GATT_SUCCESS -> this.activity.getString(2131820768)
                19 -> "Desconectado por la pulsera (status 19) - toca ESCANEAR para reconectar"
                else -> "Desconectado (status $status)"
            }
            this.activity.appendLog("DISCONNECTED -> " + gatt.device.address + " status=" + status)
            // These flags are cleared so that a later connection starts its service, UART and
            // handshake setup from scratch and no queued metric is resumed on it.
            this.activity.handshakeBusy = false
            this.activity.servicesReady = false
            this.activity.uartReady = false
            this.activity.queuedMetric = null
            this.activity.passiveMode = false
            this.activity.handshakeDone = false
            // The current gatt is closed and cleared. A failing close is ignored and the reference
            // is still cleared.
            runCatching { gatt.close() }
            this.activity.gatt = null
        } else if (this.activity.gatt == null || !this.activity.servicesReady) {
            this.activity.txtStatus.text = this.activity.getString(2131820789)
        }
    }
}
