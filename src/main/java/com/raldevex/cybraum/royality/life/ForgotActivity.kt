/*
 * Shows a password-reset screen that checks the typed email, then posts it together with the
 * stored user id and the device's Android ID to the forgotPassword endpoint. The reply is handled
 * in an asynchronous callback. A success whose status reads "true" shows the server message and
 * opens MainActivity after 1.5 seconds, while any other success only shows the message. A 401
 * failure shows the server message, clears saved preferences and returns to LoginActivity.
 */
package com.raldevex.cybraum.royality.life

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.util.Patterns
import android.view.View
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.getAs
import com.tapadoo.alerter.Alerter
import kotlinx.android.synthetic.main.forgotpassword.*
import org.json.JSONObject

class ForgotActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgotpassword)
        // The base path is a global FuelManager setting, so the relative "forgotPassword" path
        // resolves against it, as does any later Fuel request in the app.
        FuelManager.instance.basePath = "https://app.example/v2/api/"
        // Read once when the screen is created and sent as deviceId with every reset request.
        var deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        var pref = this.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        // Null when no user id has been saved; the request is still sent with that value.
        val userId = pref.getString("user_id", null)
        reset.setOnClickListener {
            // Both checks must pass, so an empty field or text such as "abc" shows the warning in
            // the else branch and sends no request.
            if (email.text.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email.text).matches()) {
                // The loader stays visible until the callback hides it in either result branch.
                progress_loader.visibility = View.VISIBLE
                "forgotPassword".httpPost(listOf(
                        "userId" to userId,
                        "email" to email.text,
                        "deviceId" to deviceId)).responseString { request, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            val ex = result.getAs<String>()
                            println("*********" + ex)
                            progress_loader.visibility = View.GONE
                            // Destructuring yields the value and the FuelError; only the error is
                            // used below.
                            val (data, error) = result
                            val message = error?.exception?.message
                            var json = error?.errorData?.let { String(it) }
                            println("******1111" + json)
                            // Only a 401 gets an alert, matched by the exact exception message
                            // text; other failures just hide the loader.
                            if (message == "HTTP Exception 401 Unauthorized") {
                                // The 401 body is read as JSON whose "message" field becomes the
                                // alert title.
                                val responseObject = JSONObject(json)
                                val txt = responseObject.getString("message")

                                Alerter.create(this).setTitle(txt).setDuration(1500)
                                        .setBackgroundColorRes(R.color.orange)
                                        .show()
                                // The 1500 ms delay matches the alert duration, so the message is
                                // visible before preferences are cleared and the login screen
                                // opens.
                                Handler().postDelayed({
                                    // clear() removes every key in MyPref, not only user_id.
                                    pref.edit().clear().apply()
                                    val intent = Intent(applicationContext, LoginActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }, 1500)
                            }

                        }
                        is Result.Success -> {
                            progress_loader.visibility = View.GONE
                            println("Success" + result.getAs<String>())
                            // The body must be JSON holding "status" and "message"; getString
                            // throws if either key is absent.
                            val responseObject = JSONObject(result.getAs<String>())
                            val status = responseObject.getString("status")
                            // Compared as text, so only a status reading exactly "true" counts as
                            // success.
                            if (status == "true") {
                                val txt = responseObject.getString("message")
                                Alerter.create(this).setTitle(txt)
                                        .setBackgroundResource(R.color.alerter_default_success_background)
                                        .show()
                                // This activity is not finished here, so it stays on the back
                                // stack beneath MainActivity.
                                Handler().postDelayed({
                                    val intent = Intent(applicationContext, MainActivity::class.java)
                                    startActivity(intent)
                                }, 1500)
                            } else {
                                val txt = responseObject.getString("message")
                                Alerter.create(this).setTitle(txt)
                                        .setBackgroundResource(R.color.orange)
                                        .show()
                            }
                        }
                    }
                }
            } else {
                Alerter.create(this).setTitle("Enter a valid email")
                        .setBackgroundColorRes(R.color.orange)
                        .show()
            }
        }
        // Behaves like the system back button and leaves this screen.
        back.setOnClickListener {
            super.onBackPressed()
        }
    }
}
