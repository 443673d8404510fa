/*
 * Supplies the four values that DrawerWebActivity asks of its subclasses: title, home page, drawer
 * menu and role string.
 */
package com.ixnovik.app

import app.ble.DrawerWebActivity

/**
 * Role screen of "medico".
 */
class DoctorActivity : DrawerWebActivity() {
    override fun getTitleText() = "Médico"
    override fun getHomeUrl() = "https://webapp.example/app2/medico.html"
    override fun getMenuResId() = R.menu.drawer_menu
    override fun getRole() = "medico"
}
