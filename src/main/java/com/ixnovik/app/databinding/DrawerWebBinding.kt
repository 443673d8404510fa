/*
 * Each view is looked up once by id when the binding is built. The private constructor means that
 * instances come only from inflate, and drawerLayout is the same object as root.
 */
package com.ixnovik.app.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView
import com.ixnovik.app.R

/**
 * Views of R.layout.drawer_web, the role screens' layout.
 */
class DrawerWebBinding private constructor(val root: DrawerLayout) {
    val drawerLayout: DrawerLayout = root
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val webView: WebView = root.findViewById(R.id.webView)
    val navView: NavigationView = root.findViewById(R.id.navView)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            DrawerWebBinding(inflater.inflate(R.layout.drawer_web, null, false) as DrawerLayout)
    }
}
