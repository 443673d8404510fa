/*
 * Both buttons finish the screen. Only the accept button writes, so declining leaves any earlier
 * consent stored as it was.
 */
package com.ixnovik.app

import android.content.Context
import android.os.Bundle
import android.widget.Button
import base.BaseActivity

/**
 * Says what the band's data is used for. Accepting stores the consent; either button closes.
 */
class WearableConsentActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wearable_consent)
        findViewById<Button>(R.id.btnAcceptConsent).setOnClickListener {
            // The same preferences file that the monitor and the account deletion use. apply saves
            // in the background, so finish does not wait for the disk write.
            getSharedPreferences("ixnovik_users_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("wearable_consent", true).apply()
            finish()
        }
        findViewById<Button>(R.id.btnDeclineConsent).setOnClickListener { finish() }
    }
}
