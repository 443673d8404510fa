/*
 * A callback whose meaning depends on kind. Kind 0 treats the value as a reading string and pushes
 * it into a DrawerWebActivity page; any other value completes a successful registration in
 * RegisterActivity. Both the host and the value are cast for each kind, so a host or value of the
 * wrong type throws ClassCastException.
 */
package app.ble

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixnovik.app.RegisterActivity

class PayloadOrRegisterHandler(
    private val target: AppCompatActivity,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val host = target
        when (kind) {
            0 -> {
                val payload = value as String
                val webActivity = host as DrawerWebActivity
                // A payload that arrives before the binding exists is dropped rather than touching
                // the uninitialized binding.
                if (webActivity.isBindingReady) {
                    val js = """
        (function(){
                try {
                    const payload = JSON.parse('${DrawerWebActivity.escapeForJs(payload)}');
                    window.__ixnovikWearableLast = payload;
                    if (typeof window.onIxnovikWearableData === 'function') {
                        window.onIxnovikWearableData(payload);
                    }
                } catch (e) {}
            })();
    """.trimIndent()
                    // Posted through runOnUiThread because the WebView must be called on the UI
                    // thread.
                    webActivity.runOnUiThread(UiTask(webActivity, js, 0))
                }
                return Unit
            }

            else -> {
                val activity = host as RegisterActivity
                activity.setLoading(false)
                Toast.makeText(activity, "Usuario registrado correctamente", Toast.LENGTH_SHORT).show()
                // Signs out before finishing so the newly created account is not left logged in on
                // the previous screen.
                activity.auth.signOut()
                activity.finish()
                return Unit
            }
        }
    }
}
