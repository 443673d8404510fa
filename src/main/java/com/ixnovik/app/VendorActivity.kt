/*
 * Shares its drawer menu with DoctorActivity. It differs only in title, home page and the role
 * string it reports.
 */
package com.ixnovik.app

import app.ble.DrawerWebActivity

/**
 * Role screen of "vendedor" and "kam"; the web app knows both as "kam".
 */
class VendorActivity : DrawerWebActivity() {
    override fun getTitleText() = "Vendedor / KAM"
    override fun getHomeUrl() = "https://webapp.example/app3/kam.html"
    override fun getMenuResId() = R.menu.drawer_menu
    override fun getRole() = "kam"
}
