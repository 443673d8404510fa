/*
 * Each selection builds a fresh MultiTypeHolder with kind 0 and passes no menu model, so the
 * handler gets only the item; its boolean result becomes this listener's result.
 */
package listeners

import android.view.MenuItem
import app.ble.DrawerWebActivity
import app.wrap.MultiTypeHolder
import com.google.android.material.navigation.NavigationView

/**
 * Hands a drawer item to MultiTypeHolder's drawer handler, with this listener as the holder's
 * value so the handler reaches the activity.
 */
class NavigationItemListener(val activity: DrawerWebActivity) : NavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem) =
        MultiTypeHolder(this, 0).onNavigationItemSelected(null, item)
}
