/*
 * Shows contact details to the signed-in user. On creation it posts the stored user id and
 * ANDROID_ID to the "contact" path through Fuel, keeping the loader visible until the reply. A
 * success is parsed as JSON whose "data" value supplies the address, email and phone for three
 * text views. A failure whose exception message is the 401 text shows the server's message, then
 * after 1500 ms clears saved preferences and opens LoginActivity; other failures only hide the
 * loader.
 */
package com.raldevex.cybraum.royality.life.sidebar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.getAs
import com.raldevex.cybraum.royality.life.LoginActivity
import com.raldevex.cybraum.royality.life.R
import com.tapadoo.alerter.Alerter
import com.tuyenmonkey.mkloader.MKLoader
import org.json.JSONObject

class ContactActivity : AppCompatActivity() {
    internal var userid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contactus)

        // Set on the shared FuelManager instance, so the relative "contact" path resolves against
        // it, and it stays in effect for later Fuel requests.
        FuelManager.instance.basePath = "https://app.example/v2/api/"


        val back = findViewById<LinearLayout>(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                super@ContactActivity.onBackPressed()
            }
        })
        val androidId =
            Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        val sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        val userId = sharedPreferences.getString("user_id", null)
        val loader = findViewById<MKLoader>(R.id.progress_loader)

        loader.setVisibility(View.VISIBLE)


        "contact".httpPost(listOf("userId" to userId, "deviceId" to androidId)).responseString { _, _, result ->
        when (result) {
            is Result.Failure -> {

                val loader = findViewById<MKLoader>(R.id.progress_loader)

                loader.setVisibility(View.GONE)

                // Destructuring a failure yields a null value and the FuelError, whose errorData
                // holds the raw response body bytes.
                val (_, ex) = result
                var message = ex?.exception?.message
                val errorData: ByteArray? = ex?.errorData
                val responseBody = errorData?.let { String(it) }
                println("******1111"+responseBody)
                // The 401 case is chosen by exact comparison with the exception message text; any
                // other text skips the alert and redirect.
                if (message == "HTTP Exception 401 Unauthorized"){

                    val json: JSONObject = JSONObject(responseBody)
                    val data = json.getString("message")

                    Alerter.create(this@ContactActivity)
                        .setTitle(data)
                        .setDuration(1500)
                        .setBackgroundColorRes(R.color.orange)
                        .show()
                    // Session rejected: clear stored login data and go back to the login screen
                    val handler = Handler()
                    // The 1500 ms delay matches the alert duration, so the data is cleared and the
                    // screen changes as the alert ends.
                    handler.postDelayed(object:Runnable{
                        override fun run() {
                            // clear() removes every key in "MyPref", not only user_id.
                            sharedPreferences.edit().clear().apply()
                            val intent = Intent(this@ContactActivity.applicationContext, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }, 1500)
                }
            }
            is Result.Success -> {

                val loader = findViewById<MKLoader>(R.id.progress_loader)

                loader.setVisibility(View.GONE)
                println("Success${result.getAs<String>()}")
                val json: JSONObject = JSONObject(result.getAs<String>())
                // getString returns the text form of the "data" value, which JSONObject parses
                // again, so this works whether "data" holds a nested object or a JSON string.
                val dataText=json.getString("data")
                val data = JSONObject(dataText)
                val address = data.getString("address")
                val addressView = findViewById<TextView>(R.id.address)
                addressView.text = address
                val email = data.getString("email")
                val mail = findViewById<TextView>(R.id.email)
                mail.text = email
                val phone = data.getString("phone")
                val mobile = findViewById<TextView>(R.id.phone)
                mobile.text = phone

            }
        }
        }
    }
}
