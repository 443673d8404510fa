/*
 * Meant to be posted to a Handler, so run happens later on that handler's thread. The target and
 * arg must have the types that the action expects, or the casts throw ClassCastException.
 */
package app.dispatch

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import app.ble.GattEventCallback
import app.model.CommandPair
import com.ixnovik.app.WearableMonitorActivity

/**
 * action 20 discovers the services of a still-current connection (target GattEventCallback, arg
 * the gatt), 21 shows discovered services (target the monitor, arg a CommandPair), and any other
 * value connects the monitor to a device (arg).
 */
class DelayedRunnable(private val action: Int, private val target: Any, private val arg: Any?) : Runnable {
    override fun run() {
        when (action) {
            20 -> {
                val activity = (target as GattEventCallback).activity
                val gatt = arg as BluetoothGatt
                // Skips discovery when the connection has since been replaced or cleared, because
                // the activity's gatt then no longer matches this one.
                if (gatt == activity.gatt) {
                    activity.appendLog("DISCOVER SERVICES -> " + gatt.device.address)
                    // discoverServices returns false when the request could not be started;
                    // otherwise the results come later through the gatt callback.
                    if (!gatt.discoverServices()) activity.appendLog("DISCOVER SERVICES NOT STARTED")
                }
            }
            21 -> (target as WearableMonitorActivity).txtServices.text = (arg as CommandPair).pretty
            else -> (target as WearableMonitorActivity).connectTo(arg as BluetoothDevice)
        }
    }
}
