/*
 * Robolectric tests of the doctor screen. DoctorActivity loads the doctor page into its WebView
 * and hands the page a WearableBridge. It pushes each reading published through WearableStore into
 * the page as script, and it maps drawer items to activity launches, page loads or a logout.
 * RoleWebViewClient's URL rules and DrawerWebActivity.escapeForJs are checked on their own.
 * WearableStore keeps its latest reading in a static field that all tests share, so each test
 * starts by clearing it.
 */
package com.ixnovik.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.widget.Button
import app.ble.DrawerWebActivity
import app.ble.RoleWebViewClient
import app.ble.WearableBridge
import app.ble.WearableStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoleScreenTest {
    @Before
    fun noReadingYet() {
        // Without nulling the private static latest, a reading published by an earlier test would
        // survive and the bridge would no longer answer "{}".
        WearableStore::class.java.getDeclaredField("latest").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun doctorScreenShowsTheWebAppAndActsOnTheDrawer() {
        val activity = Robolectric.buildActivity(DoctorActivity::class.java).setup().get()
        // The shadow records the last URL loaded and the last script evaluated, and the asserts
        // below read those instead of a rendered page.
        val web = shadowOf(activity.binding.webView)
        assertEquals("https://webapp.example/app2/medico.html", web.lastLoadedUrl)
        assertEquals("SANARÉ", activity.supportActionBar!!.title)
        val bridge = web.getJavascriptInterface("IxnovikWearable") as WearableBridge
        assertEquals("{}", bridge.getLatestReadingJson())
        bridge.openMonitor()
        // Idling runs whatever the bridge call queued on the main looper before the launched
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WearableMonitorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The reading must reach the page inside JSON.parse with single quotes. This one holds no
        // quote or backslash, so it appears there unchanged.
        WearableStore.publish("{\"metric\":\"heart_rate\",\"value\":72}")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(web.lastEvaluatedJavascript.contains("JSON.parse('{\"metric\":\"heart_rate\",\"value\":72}')"))

        val menu = activity.binding.navView.menu
        menu.performIdentifierAction(R.id.navProfile, 0)
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Before consent, the wearable item opens the consent screen. Accepting in a separate
        // activity, which then finishes, makes the same item load the band page in the WebView
        // instead.
        menu.performIdentifierAction(R.id.navWearable, 0)
        assertEquals(WearableConsentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val consent = Robolectric.buildActivity(WearableConsentActivity::class.java).setup().get()
        consent.findViewById<Button>(R.id.btnAcceptConsent).performClick()
        assertTrue(consent.isFinishing)
        menu.performIdentifierAction(R.id.navWearable, 0)
        assertEquals("https://band.example/", web.lastLoadedUrl)

        val prefs = activity.getSharedPreferences("ixnovik_users_prefs", Context.MODE_PRIVATE)
        // Storing an active user gives logout something to remove, and commit writes it at once so
        // the drawer action sees it.
        prefs.edit().putString("active_user", "{\"fullName\":\"Ana\",\"role\":\"medico\"}").commit()
        menu.performIdentifierAction(R.id.navLogout, 0)
        assertNull(prefs.getString("active_user", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // With active_user removed, a LoginActivity built now must start no other activity.
        assertNull(shadowOf(Robolectric.buildActivity(LoginActivity::class.java).setup().get()).nextStartedActivity)
    }

    @Test
    fun webViewClientKeepsTheAppOriginAndRoutesByRole() {
        val activity = Robolectric.buildActivity(DoctorActivity::class.java).setup().get()
        val client = RoleWebViewClient(activity)

        // A page on the app's host stays in the WebView (false). Another host is handed out as an
        // ACTION_VIEW intent (true).
        assertFalse(client.shouldOverrideUrlLoading(activity.binding.webView, request("https://webapp.example/app2/x.html")))
        assertTrue(client.shouldOverrideUrlLoading(activity.binding.webView, request("https://other.example/")))
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://other.example/", outside.dataString)

        // Once a page from another folder of the app finishes loading, it is replaced by the
        // doctor page, so this screen cannot stay on another role's page.
        activity.binding.webView.loadUrl("https://webapp.example/app3/kam.html")
        client.onPageFinished(activity.binding.webView, "https://webapp.example/app3/kam.html")
        assertEquals("https://webapp.example/app2/medico.html", shadowOf(activity.binding.webView).lastLoadedUrl)
    }

    @Test
    fun escapeForJsKeepsTheStringLiteralClosed() {
        // A single quote becomes \' and a backslash becomes \\, while CR and LF are dropped. So
        // a'b\c CR LF d gives a\'b\\cd, as the Kotlin escapes here spell out.
        assertEquals("a\\'b\\\\cd", DrawerWebActivity.escapeForJs("a'b\\c\r\nd"))
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
