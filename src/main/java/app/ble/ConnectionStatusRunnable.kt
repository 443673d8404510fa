/*
 * Makes one of several UI updates on the activity, chosen by action. Action 0 stops an active LE
 * scan and picks a status string by whether any devices were found. Actions 1 and 3 report UART
 * notifications as active, 2 reports services ready, and any other value reports UART ready and
 * refreshes the metric buttons.
 */
package app.ble

import com.ixnovik.app.WearableMonitorActivity

class ConnectionStatusRunnable(private val activity: WearableMonitorActivity, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                // When leScanner is null, nothing changes, including the scanning flag and the
                // status text.
                activity.leScanner?.let { scanner ->
                    runCatching { scanner.stopScan(activity.scanCallback) }
                    activity.scanning = false
                    activity.txtStatus.text = activity.getString(if (activity.foundDevices.isEmpty()) 2131820779 else 2131820789)
                }
            }
            1 -> {
                activity.setStatus("Conectado • UART notify activo (RX)")
            }
            2 -> {
                activity.txtStatus.text = "Servicios listos; preparando canal UART"
                activity.updateMetricButtons()
            }
            3 -> {
                activity.setStatus("Conectado • UART notify activo (NTF)")
            }
            else -> {
                activity.setStatus(if (activity.handshakeBusy) "Conectado • UART listo; preparando handshake" else "Conectado • UART listo para métricas")
                activity.updateMetricButtons()
            }
        }
    }
}
