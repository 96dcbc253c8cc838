/*
 * Decides whether to show an intro slideshow or go straight to LoginActivity. onCreate compares
 * two dates stored in the "MyPref" preferences and checks the PrefManager first-launch flag. If
 * the intro is needed, intro() fetches its pages from the appIntro endpoint with Fuel and fills
 * intro_list, which backs a New_ViewPagerAdapter on pager. A timer then advances the pages every
 * 2.5 seconds, while the getstarted button steps through them by hand. currentPage is shared by
 * the button handler and the timer runnable, and launchHomeScreen clears the first-launch flag.
 */
package com.raldevex.cybraum.royality.life.intro

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.raldevex.cybraum.royality.life.LoginActivity
import com.raldevex.cybraum.royality.life.R
import com.tuyenmonkey.mkloader.MKLoader
import kotlinx.android.synthetic.main.new_activity_welcome_new.*
import org.json.JSONArray
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class New_WelcomeActivityNew : AppCompatActivity() {

    private var prefManager: PrefManager? = null
    /**
     * Index of the next page for the auto-advance timer; the getstarted button also overwrites it
     * with the pager position plus one.
     */
    internal var currentPage: Int = 0
    /**
     * Stays empty until the request succeeds, so before then the button's size check sends the
     * user straight to login.
     */
    val intro_list = ArrayList<Intromodal>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
             decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        setContentView(R.layout.new_activity_welcome_new)
        prefManager = PrefManager(this)
        var prefs = applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        val introdate = prefs.getString("intro_date", null)
        val introdate1 = prefs.getString("intro_date1", null)
        println("intro_date***" + introdate)
        println("intro_date1***" + introdate1)
        // intro_date1 is stored from the server's date after a successful fetch; two nulls compare
        // equal in Kotlin, so when neither key is stored the first-launch flag alone decides.
        if (introdate == introdate1) {
            if (!prefManager!!.isFirstTimeLaunch) {
                launchHomeScreen()
                finish()
            } else {
                intro()
            }
        } else {
            intro()
        }
        val getIntro = findViewById<LinearLayout>(R.id.getstarted)
        getIntro.setOnClickListener(View.OnClickListener {
            try {
                // Example: showing index 2 of three pages gives 3, which is not below the size 3,
                // so login starts instead of paging.
                currentPage = getItem(1)
                println("imageURL" + currentPage)
                if (currentPage < intro_list.size) {
                    pager.currentItem = currentPage

                } else {
                    launchHomeScreen()
                }
            } catch (e: NullPointerException) {
            }
        })
    }

    private fun intro() {
        val progress_loader = findViewById<MKLoader>(R.id.progress_loader)
        progress_loader.visibility = View.VISIBLE
        // Sets basePath on the shared default FuelManager, so the relative "appIntro" path below
        // resolves against it.
        FuelManager.instance.basePath = "https://app.echuae.com/v2/api/"
        "appIntro"
            .httpGet()
            .responseString { request, response, result ->
                when (result) {
                    is Result.Failure -> {
                        // On failure only the loader is hidden, so no pages and no getstarted
                        // button appear.
                        val progress_loader =
                            findViewById<MKLoader>(R.id.progress_loader)
                        progress_loader.visibility = View.GONE
                    }
                    is Result.Success -> {
                        progress_loader.visibility = View.GONE
                        println("Success" + result.value)
                        val json = JSONObject(result.value)
                        val status: String = json.getString("status")
                        // status is compared as text; any value other than "true" leaves
                        // intro_list empty.
                        if (status == "true") {
                            val intro: String = json.getString("data")
                            val pages = JSONArray(intro)
                            val length: Int = pages.length()
                            for (i in 0..length - 1) {
                                val page: JSONObject = pages.getJSONObject(i)
                                intro_list.add(
                                    Intromodal(
                                        page.getString("title"),
                                        page.getString("content"),
                                        page.getString("image")
                                    )
                                )
                                // Runs inside the loop, so the date is saved and the adapter
                                // replaced once per page; the last pass leaves an adapter over all
                                // pages.
                                var prefs =
                                    applicationContext.getSharedPreferences(
                                        "MyPref",
                                        Context.MODE_PRIVATE
                                    )
                                var edit = prefs.edit()
                                edit.putString("intro_date1", json.getString("date"))
                                edit.apply();
                                pager.adapter = New_ViewPagerAdapter(applicationContext, intro_list)

                                changeStatusBarColor()

                                val btnNext = findViewById<LinearLayout>(R.id.getstarted)
                                btnNext.visibility = View.VISIBLE

                            }
                            // Timer runs its tasks on a background thread, so each tick posts
                            // update through this handler to change pager on the handler's thread.
                            val handler = Handler()
                            val swipeTimer = Timer()
                            // Advances one page per tick and stops the timer after the last page
                            val update = Runnable {
                                // For three pages the ticks show 0, 1 and 2; on the fourth tick
                                // the timer is cancelled, yet setCurrentItem(3) still runs and
                                // currentPage becomes 4.
                                if (currentPage == intro_list.size) {
                                    swipeTimer.cancel()
                                }
                                pager.setCurrentItem(currentPage++, true)
                            }
                            // First tick comes after 2500 ms, then one every 2500 ms.
                            swipeTimer.schedule(object : TimerTask() {
                                override fun run() {
                                    handler.post(update)
                                }
                            }, 2500, 2500)

                        }
                    }
                }
            }

    }

    /**
     * Offsets from the pager's current position without clamping; the caller checks the result
     * against intro_list.size.
     */
    private fun getItem(i: Int): Int {
        return pager.currentItem + i
    }

    private fun launchHomeScreen() {
        // Clearing the flag is what lets onCreate skip the intro on later starts when the two
        // dates match.
        prefManager!!.isFirstTimeLaunch = false
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * Called for each parsed page; on API 21+ it gives the full-screen layout a transparent status
     * bar.
     */
    internal fun changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window

            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            //  create a transparent color
            window.statusBarColor = Color.TRANSPARENT

        }
    }
}
