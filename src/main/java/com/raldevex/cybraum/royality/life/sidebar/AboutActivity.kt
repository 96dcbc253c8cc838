/*
 * Shows the company "about" screen. It shows a loader, then posts the saved user id and the
 * device's Android ID to the "about" endpoint. On success it parses the reply's nested "data"
 * object, shows its "about" text and loads its "image" with Glide. On a recognised 401 it shows
 * the server's message, and after 1.5 seconds it clears the saved preferences and opens
 * LoginActivity. The back row just calls onBackPressed.
 */
package com.raldevex.cybraum.royality.life.sidebar

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.getAs
import com.raldevex.cybraum.royality.life.LoginActivity
import com.raldevex.cybraum.royality.life.R
import com.tapadoo.alerter.Alerter
import com.tuyenmonkey.mkloader.MKLoader
import org.json.JSONObject

@Suppress("DEPRECATION")
class AboutActivity : AppCompatActivity() {
    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about)
        // The "about" request below is a relative path, so the base path must be set before the
        // post is built.
        FuelManager.instance.basePath = "https://api.example/v2/api/"
        //user id
        val android_id = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        val pref = getSharedPreferences("MyPref",Context.MODE_PRIVATE)
        // This is null when no "user_id" was saved under MyPref, and the pair is still built with
        // it.
        val user_id = pref.getString("user_id",null)

        val progressbar = findViewById<MKLoader>(R.id.progress_loader)
        // The loader stays visible until one of the two result branches hides it.
        progressbar.visibility = View.VISIBLE
        "about"
                .httpPost(listOf(Pair("userId", user_id),Pair("deviceId", android_id))).responseString { _, _, result ->
                    if (result is Result.Failure) {
                        println("******" + result.getAs<String>())
                        //loader
                        val progressbar = findViewById<MKLoader>(R.id.progress_loader)
                        progressbar.visibility = View.GONE
                        //problem
                        val (_, error) = result
                        val message = error?.exception?.message
                        val json = error?.errorData?.let { it1 -> String(it1) }
                        println("******1111" + json)
                        // Only an exception message equal to this exact text triggers the alert
                        // and logout, and any other failure only hides the loader.
                        if(message=="HTTP Exception 401 Unauthorized"){
                            // On a 401 the error body is expected to be a JSON object with a
                            // "message" field, which becomes the alert title.
                            val jsonObject = JSONObject(json)
                            val datamessage = jsonObject.getString("message")
                            Alerter.create(this)
                                    .setTitle(datamessage)
                                    .setDuration(1500)
                                    .setBackgroundColorRes(R.color.orange)
                                    .show()
                            //Timer
                            Handler().postDelayed({
                                // The delay of 1500 ms matches the alert duration, so the alert is
                                // shown before clear() wipes every key in MyPref, including
                                // user_id.
                                pref.edit().clear().apply()
                                val intent = Intent(applicationContext, LoginActivity::class.java)
                                startActivity(intent)
                                // finish() closes this screen after LoginActivity starts, so this
                                // screen is not left on the back stack.
                                finish()
                            }, 1500)
                        }
                    }
                    else if (result is Result.Success) {
                        //loader
                        val progressbar = findViewById<MKLoader>(R.id.progress_loader)
                        progressbar.visibility = View.GONE
                        //parsing json
                        println("Success"+result.get())
                        val jsonObject = JSONObject(result.get())
                        // getString on a nested object returns its JSON text, so
                        // {"data":{"about":"A","image":"B"}} gives "{"about":"A","image":"B"}",
                        // which the next line parses again.
                        val data= jsonObject.getString("data")
                        val newobject = JSONObject(data)
                        //about company
                        val about_company = findViewById<TextView>(R.id.about_company)
                        about_company.text = newobject.getString("about")
                        //image
                        val image = findViewById<ImageView>(R.id.imageview)
                        val img = newobject.getString("image")
                        // Glide is given the application context, so the load is not bound to this
                        // activity's lifecycle.
                        Glide.with(applicationContext)
                                .load(img)
                                .into(image)
                    }
                }
        //back
        val back = findViewById<LinearLayout>(R.id.back)
        back.setOnClickListener {
            onBackPressed()
        }
    }
}
