/*
 * onCreate sets the Fuel base path, sends the notificationCount request and wires the buttons. The
 * response is handled asynchronously, and the handler calls setReferralCode on this activity. The
 * home_friend button reads referralCode only when it is clicked, so a code that arrives after
 * onCreate is still passed on.
 */
package com.raldevex.cybraum.royality.life

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpPost
import com.raldevex.cybraum.royality.life.sidebar.AboutActivity
import com.raldevex.cybraum.royality.life.sidebar.ChanagePasswordActivity
import com.raldevex.cybraum.royality.life.sidebar.ContactActivity
import com.raldevex.cybraum.royality.life.sidebar.Myprofile
import com.raldevex.cybraum.royality.life.sidebar.NotificationActivity
import com.raldevex.cybraum.royality.life.sidebar.PrivacyActivity
import com.raldevex.cybraum.royality.life.sidebar.RefereAfriend
import com.raldevex.cybraum.royality.life.sidebar.TermsActivity

/**
 * The home screen after sign-in: asks for the notification count (handled by
 * NotificationCountHandler) and opens every other screen.
 */
class HomeActivity : AppCompatActivity() {
    /**
     * Null until a response carrying referralCode arrives; a click before that sends a null extra.
     */
    private var referralCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Must be set before the relative "notificationCount" path below, because Fuel joins that
        // path to this base. The setting is global, so it also applies to every later Fuel request
        // in the process; Retrofit calls use APIClient.baseUrl instead.
        FuelManager.instance.basePath = "https://app.example/v2/api/"
        val preferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        // ANDROID_ID identifies this device and is sent as deviceId, the same value the Retrofit
        // screens send.
        val androidId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        "notificationCount".httpPost(listOf("userId" to preferences.getString("user_id", null), "deviceId" to androidId))
            .responseString(NotificationCountHandler(this, preferences))

        opens(R.id.home_notifications, NotificationActivity::class.java)
        opens(R.id.home_news, NewsActivity::class.java)
        opens(R.id.home_points, PointHistory::class.java)
        opens(R.id.home_refer, ContactManagementActivity::class.java)
        opens(R.id.home_contacts, ReferalManagement::class.java)
        opens(R.id.home_status, ReferalStatusActivity::class.java)
        opens(R.id.home_profile, Myprofile::class.java)
        opens(R.id.home_password, ChanagePasswordActivity::class.java)
        opens(R.id.home_about, AboutActivity::class.java)
        opens(R.id.home_contact, ContactActivity::class.java)
        opens(R.id.home_privacy, PrivacyActivity::class.java)
        opens(R.id.home_terms, TermsActivity::class.java)
        // Unlike the opens() buttons, this one passes the referral code as an extra.
        findViewById<View>(R.id.home_friend).setOnClickListener {
            startActivity(Intent(this, RefereAfriend::class.java).putExtra("referralCode", referralCode))
        }
    }

    /**
     * Called by NotificationCountHandler when a successful response contains referralCode.
     */
    fun setReferralCode(code: String) {
        referralCode = code
    }

    /**
     * Wires a click on the view to start the given screen with no extras.
     */
    private fun opens(id: Int, screen: Class<*>) {
        findViewById<View>(id).setOnClickListener { startActivity(Intent(this, screen)) }
    }
}
