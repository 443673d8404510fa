/*
 * Starts a connection to the bound device through the activity's connectTo whenever the view it is
 * set on is clicked.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.view.View
import com.ixnovik.app.WearableMonitorActivity

class DeviceClickListener(private val activity: WearableMonitorActivity, private val device: BluetoothDevice) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.connectTo(device)
    }
}
