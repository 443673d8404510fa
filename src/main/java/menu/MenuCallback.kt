/*
 * Receives item selections and menu changes; the menu model may be null.
 */
package menu

import android.view.MenuItem

interface MenuCallback {
    fun onNavigationItemSelected(m: MenuModel?, menuItem: MenuItem): Boolean
    fun onMenuChanged(menu: MenuModel?)
}
