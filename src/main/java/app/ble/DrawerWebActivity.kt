/*
 * Hosts a WebView inside a navigation drawer and feeds it the latest wearable reading. Subclasses
 * supply the subtitle, home URL, drawer menu and role. onCreate inflates the binding, builds the
 * toolbar and drawer, wires the menu, enables JavaScript, and registers the native bridge and
 * RoleWebViewClient before the first home load. onResume registers a PayloadOrRegisterHandler with
 * WearableStore and replays the stored reading into the page, and onPause removes that observer.
 * The listener, client and handlers all reach the views through this activity's binding, so they
 * depend on onCreate having run or check isBindingReady.
 */
package app.ble

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import com.ixnovik.app.R
import com.ixnovik.app.databinding.DrawerWebBinding
import listeners.NavigationItemListener

abstract class DrawerWebActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate. Reading it before then throws, which is why other classes go through
     * isBindingReady or the initialization check in onBackPressed.
     */
    lateinit var binding: DrawerWebBinding

    // Permite comprobar desde otras clases si la vista ya fue inflada sin lanzar excepción
    val isBindingReady: Boolean
        get() = ::binding.isInitialized

    /**
     * The title fills both the toolbar subtitle and the drawer header. The home URL is loaded on a
     * fresh start and from the home menu item. RoleWebViewClient compares the role against
     * "medico" and "kam".
     */
    abstract fun getTitleText(): String
    abstract fun getHomeUrl(): String
    abstract fun getMenuResId(): Int
    abstract fun getRole(): String

    companion object {
        // Escapa el texto para insertarlo dentro de una cadena JS entre comillas simples
        fun escapeForJs(value: String): String {
            // Backslashes are doubled first so the backslashes added before quotes are not doubled
            // again; for example it's becomes it\'s. Line breaks are removed rather than escaped,
            // because a raw newline would end the single-quoted JS literal.
            return value
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "")
                .replace("\r", "")
        }
    }

    override fun onBackPressed() {
        // The initialization check stops a back press before onCreate from throwing. While it is
        // ready, WebView history is used up before the activity itself is closed.
        if (::binding.isInitialized && binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DrawerWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = "SANARÉ"
        supportActionBar?.subtitle = getTitleText()

        val toggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, binding.toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        binding.drawerLayout.addDrawerListener(toggle)
        // Syncs the drawer icon with the drawer's current open or closed state once the toggle is
        // attached as a listener.
        toggle.syncState()

        val headerView = binding.navView.getHeaderView(0)
        // Uses the first header view of the navigation view. A missing menuName view fails at
        // once, with the resource name in the message.
        val headerTitle = headerView.findViewById<TextView>(R.id.menuName)
            ?: throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(R.id.menuName)
            )
        headerTitle.text = getTitleText()

        // Clearing first stops any items already in the menu from mixing with the subclass menu.
        binding.navView.menu.clear()
        binding.navView.inflateMenu(getMenuResId())

        binding.navView.setNavigationItemSelectedListener { item ->
            val id = item.itemId
            // Home reloads the subclass URL inside the WebView, and every other item goes to a new
            // NavigationItemListener. In both cases the drawer closes and true marks the item as
            // handled.
            when (id) {
                R.id.navHome -> binding.webView.loadUrl(getHomeUrl())
                else -> NavigationItemListener(this).onNavigationItemSelected(item)
            }
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            true
        }

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.useWideViewPort = true
        // Registered before the first loadUrl so the home page can call IxnovikWearable.
        binding.webView.addJavascriptInterface(WearableBridge(this), "IxnovikWearable")
        binding.webView.webViewClient = RoleWebViewClient(this)


        // Only a fresh start checks Home and loads it; with a saved state, neither the checked
        // item nor the page is set here.
        if (savedInstanceState == null) {
            binding.navView.setCheckedItem(R.id.navHome)
            binding.webView.loadUrl(getHomeUrl())
        }
    }

    override fun onResume() {
        super.onResume()
        // Kind 0 makes the handler push each new payload into this page. The observer is keyed to
        // this activity and removed in onPause.
        WearableStore.observe(this, PayloadOrRegisterHandler(this, 0))
        val last = WearableStore.getLatestReading()
        if (last != null) {
            // Replays the stored reading so a resumed page sees it. The payload is embedded as a
            // JS string, parsed with JSON.parse, and any parse or page handler error is swallowed
            // inside the script.
            val js = """
        (function(){
                try {
                    const payload = JSON.parse('${escapeForJs(last)}');
                    window.__ixnovikWearableLast = payload;
                    if (typeof window.onIxnovikWearableData === 'function') {
                        window.onIxnovikWearableData(payload);
                    }
                } catch (e) {}
            })();
    """.trimIndent()
            binding.webView.evaluateJavascript(js, null)
        }
    }

    override fun onPause() {
        // Unregisters the same activity that onResume passed to observe.
        WearableStore.forgetObserver(this)
        super.onPause()
    }
}
