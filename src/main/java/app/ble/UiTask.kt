/*
 * A Runnable run on the UI thread that acts by kind. Kind 0 evaluates text as JavaScript in the
 * activity's WebView. Kind 1 opens text as a URL with ACTION_VIEW and shows a Toast if that fails.
 * Any other kind shows text as a Toast. The secondary constructor fixes kind 1 and swaps the
 * argument order.
 */
package app.ble

import android.content.Intent
import android.net.Uri
import android.widget.Toast

class UiTask(
    private val activity: DrawerWebActivity,
    private val text: String,
    private val kind: Int
) : Runnable {

    constructor(url: String, activity: DrawerWebActivity) : this(activity, url, 1)

    override fun run() {
        when (kind) {
            0 -> {
                activity.binding.webView.evaluateJavascript(text, null)
            }

            1 -> {
                val url = text
                try {
                    // Uri.parse does not validate the string, so a malformed URL, or one that no
                    // app can handle, only fails at startActivity and is caught below.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(activity, "No se pudo abrir la imagen", Toast.LENGTH_SHORT).show()
                }
            }

            else -> {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
