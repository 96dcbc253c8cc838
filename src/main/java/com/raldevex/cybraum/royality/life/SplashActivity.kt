/*
 * Splash screen that starts background setup, then hands off after a fixed delay. On creation it
 * sets the Fuel base path and fires an asynchronous "appIntro" request, whose "date" field is
 * saved as "intro_date" in "MyPref". It also builds a receiver for two local broadcast actions
 * and, on Android O and later, creates the default notification channel. The receiver is
 * registered in onResume and removed in onPause. After 2000 ms the welcome activity starts and
 * this one finishes, whether or not the request has answered.
 */
package com.raldevex.cybraum.royality.life

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.Toast

import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.raldevex.cybraum.royality.life.firebase.util.NotificationUtils
import com.raldevex.cybraum.royality.life.intro.New_WelcomeActivityNew

import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    /**
     * Delay in milliseconds, converted to Long for postDelayed.
     */
    private val SPLASH_DISPLAY_LENGTH = 2000
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private var mRegistrationBroadcastReceiver: BroadcastReceiver? = null
    internal var refreshedToken: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        this.window
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The base path is set before the request so the relative path "appIntro" resolves against
        // it.
        FuelManager.instance.basePath = "https://app.service-host.example/v2/api/"

        "appIntro".httpGet().responseString { request, response, result ->
            when (result) {
                is Result.Success -> {
                    // Only success is handled; a network or HTTP failure leaves any stored
                    // intro_date unchanged.
                    println("Success"+result.value)
                    // JSONObject and getString throw JSONException if the body isn't a JSON object
                    // or has no "date" key.
                    val json = JSONObject(result.value)
                       val pref = applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                       val editor = pref.edit()
                       editor.putString("intro_date", json.getString("date"))
                       // apply() saves in the background and doesn't block the callback.
                       editor.apply()
                }
            }


        }


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // The receiver is only built here; it gets no broadcasts until onResume registers it.
        mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // checking for type intent filter
                if (intent.action == "registrationComplete") {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global")

                    displayFirebaseRegId()

                } else if (intent.action == "pushNotification") {
                    // new push notification is received

                    val message = intent.getStringExtra("message")

                    // The message extra is shown as it arrives; a missing extra yields the text
                    // "null" in the toast.
                    Toast.makeText(applicationContext, "Push notification: $message", Toast.LENGTH_LONG).show()

                }
            }
        }

        displayFirebaseRegId()

        // Notification channel required on Android O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id and name come from string resources, so the channel is the same on every
            // launch.
            val CHANNEL_ID = getString(R.string.default_notification_channel_id)
            val CHANNEL_NAME = getString(R.string.default_notification_channel_name)
            val notificationManager = getSystemService(NotificationManager::class.java)
            // Creating a channel with an id that already exists makes no duplicate, so repeating
            // this each launch is harmless.
            notificationManager!!.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW))
        }


        // Handler() binds to the main looper, so the hand-off runs on the UI thread; finish()
        // drops the splash from the back stack.
        Handler().postDelayed({
            val intent = Intent(
                this@SplashActivity,
                New_WelcomeActivityNew::class.java
            )
            startActivity(intent)
            finish()
        }, SPLASH_DISPLAY_LENGTH.toLong())
    }

    // Fetches reg id from shared preferences
    private fun displayFirebaseRegId() {
        // This reads "ah_firebase", a different preferences file from "MyPref" used for
        // intro_date.
        val pref = applicationContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
        val regId = pref.getString("regId", null)
    }


    override fun onResume() {
        super.onResume()

        // register registration complete receiver
        mRegistrationBroadcastReceiver?.let {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                it,
                IntentFilter("registrationComplete"))
        }

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        mRegistrationBroadcastReceiver?.let {
            // The same receiver is registered twice with one filter each; the single unregister in
            // onPause removes both.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                it,
                IntentFilter("pushNotification"))
        }

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(applicationContext)
    }

    override fun onPause() {
        // The !! relies on onCreate having built the receiver, which always runs before onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver!!)
        super.onPause()

    }
}
