package com.raldevex.cybraum.royality.life

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import backend.BackendStub
import backend.StubWiring
import com.facebook.FacebookSdk
import com.tapadoo.alerter.Alerter
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Runs each test against a fresh backend stand-in, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendStub
    lateinit var base: String
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        server = BackendStub(File("stubs/backend/content.json"))
        base = server.start()
        StubWiring.pointAppAt(base)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // The view models reach the app through FacebookSdk, which its manifest provider starts on a
        // device; Robolectric makes a new Application for each test and FacebookSdk keeps the first.
        FacebookSdk::class.java.getDeclaredField("applicationContext").apply { isAccessible = true }.set(null, context)
        FacebookSdk::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.set(null, true)
        FacebookSdk.setApplicationId(context.getString(R.string.facebook_app_id))
    }

    private val alerts = HashMap<Activity, String>()

    /** Notes each alert banner as it is shown, as the looper's clock may pass its duration at once. */
    @Before
    fun watchAlerts() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) {
                (activity.window.decorView as ViewGroup).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                    override fun onChildViewAdded(parent: View, child: View) {
                        if (child.tag == Alerter.TAG) alerts[activity] = (child as TextView).text.toString()
                    }

                    override fun onChildViewRemoved(parent: View, child: View) {}
                })
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    @After
    fun stopBackend() = server.stop()

    /** Lets the network and the main looper run until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun <T : Activity> launch(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    /** Starts the screen the activity asked for, with the intent it gave. */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    fun startedName(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    /** The latest alert the activity showed. */
    fun alert(activity: Activity): String? = alerts[activity]

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun type(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun post(path: String, vararg fields: Pair<String, String>): String {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        return OkHttpClient().newCall(Request.Builder().url(base + path).post(form).build()).execute().body()!!.string()
    }

    /** A user registered on the server, not yet signed in on this device. */
    fun register(email: String) = post("registerUser", "name" to "Ana", "email" to email,
        "phoneNo" to "0501234567", "password" to "secret1", "cPassword" to "secret1")

    /** A registered user whose id the app has stored, as after signing in. */
    fun signedIn(email: String = "ana@example.com"): String {
        register(email)
        val id = server.user(email)!!.id
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("user_id", id).putString("name", "Ana").apply()
        return id
    }

    /** A referral sent straight to the server, as the submit screen sends it; returns its id. */
    fun refer(user: String, name: String, phone: String, services: String): String {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            listOf("userId" to user, "name" to name, "phoneNo" to phone, "address" to "", "deviceId" to "device-1",
                "phoneHome" to "", "organisation" to "Acme", "services" to services, "notes" to "").forEach { addFormDataPart(it.first, it.second) }
        }.build()
        OkHttpClient().newCall(Request.Builder().url(base + "referContact").post(body).build()).execute().close()
        return server.referrals(user).last { it.name == name }.id
    }

    /** Lays the list out (Robolectric draws no frames) and returns its rows. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
