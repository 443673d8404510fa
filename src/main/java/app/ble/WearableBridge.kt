package app.ble

import android.webkit.JavascriptInterface
import app.monitor.OpenMonitorTask

class WearableBridge(
    private val activity: DrawerWebActivity
) {
    /**
     * JavascriptInterface methods run on a WebView background thread, so each UI action is posted
     * with runOnUiThread.
     */
    @JavascriptInterface
    fun openImage(url: String) {
        activity.runOnUiThread(UiTask(url, activity))
    }

    // Puente inyectado en el WebView con el nombre "IxnovikWearable".
    // Métodos disponibles:
    //   - getLatestReadingJson()  → JSON con la última lectura guardada
    //   - openMonitor()           → abre el monitor
    //   - toast(msg)              → muestra Toast nativo
    //   - openImage(url)          → abre la imagen con ACTION_VIEW
    @JavascriptInterface
    fun getLatestReadingJson(): String {
        // Falls back to "{}" so the page's JSON.parse always receives an object.
        return WearableStore.getLatestReading() ?: "{}"
    }

    @JavascriptInterface
    fun openMonitor() {
        activity.runOnUiThread(
            OpenMonitorTask(activity, 17)
        )
    }

    @JavascriptInterface
    fun toast(message: String) {
        // kind 2 selects the Toast branch of UiTask.
        activity.runOnUiThread(UiTask(activity, message, 2))
    }
}
