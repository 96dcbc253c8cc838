/*
 * Shows and edits the signed-in user's profile. onCreate points the HTTP client at the service,
 * reads the stored user id and fetches the profile to fill the form. The update button checks that
 * name and phone are not empty, then posts them with the user id and device id. On success it
 * reloads the profile, stores the new name locally and moves to the home screen after one second.
 * Both requests handle failure the same way: a 401 clears all stored preferences and returns to
 * login after 1.5 seconds, and any other failure shows a retry message.
 */
package com.raldevex.cybraum.royality.life.sidebar

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.getAs
import com.raldevex.cybraum.royality.life.HomeActivity
import com.raldevex.cybraum.royality.life.LoginActivity
import com.raldevex.cybraum.royality.life.R
import com.tapadoo.alerter.Alerter
import com.tuyenmonkey.mkloader.MKLoader

import org.json.JSONObject

import kotlin.text.Charsets

/**
 * Activity holding the session state that both requests use: the preferences store and the user id
 * read from it.
 */
class Myprofile:AppCompatActivity(){
    /**
     * Assigned in onCreate before any request is made, and cleared completely when the server
     * answers 401.
     */
    lateinit var preferences: SharedPreferences
    /**
     * Null when the "user_id" key is absent from preferences.
     */
    internal var userid:String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.myprofile)
        // Sets the base path on the shared FuelManager singleton, so the relative paths
        // "updateProfile" and "userProfile" resolve against it. It must run before loadProfile at
        // the end of onCreate.
        FuelManager.instance.basePath = "https://service.example/v2/api/"
        // This id is sent as "deviceId" with both the load and the update request.
        val android_id = Settings.Secure.getString(applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID)
        // Must come before loadProfile, because userid is read from these preferences.
        preferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        userid = preferences.getString("user_id",null)
        val back = findViewById<LinearLayout>(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The back row acts like the system back action and leaves this screen.
                super@Myprofile.onBackPressed()
            }
        })

        // The first fetch fills the form, so it comes after userid has been read.
        loadProfile(android_id)
        val update = findViewById<Button>(R.id.update)
        update.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val uname = findViewById<EditText>(R.id.name)
                // Only a length of zero is rejected. A name of one space (length 1) passes.
                if (uname.text.length==0){
                    Alerter.create(this@Myprofile)
                        .setTitle("Name is empty")
                        .setBackgroundColorRes(R.color.orange)
                        .show()
                }else {
                    val upno = findViewById<EditText>(R.id.phone)
                    if (upno.text.length==0){
                        Alerter.create(this@Myprofile)
                            .setTitle("Phone Number is empty")
                            .setBackgroundColorRes(R.color.orange)
                            .show()
                    }else{
                        // The loader is hidden again first in each response branch. The request
                        // sends whatever the two fields hold when the button is tapped.
                        val progress = findViewById<MKLoader>(R.id.progress_loader)
                        progress.visibility = View.VISIBLE
                        "updateProfile".httpPost(
                            listOf("userId" to userid,
                                "userName" to findViewById<EditText>(R.id.name).text,
                                "phoneNo" to findViewById<EditText>(R.id.phone).text,
                                "deviceId" to android_id
                            )).responseString { _, _, result ->
                            when (result) {
                                is Result.Failure -> {
                                    val ex = result.getAs<String>()
                                    println("*********"+ex)
                                    val progress = findViewById<MKLoader>(R.id.progress_loader)
                                    progress.visibility = View.GONE
                                    // Only a message exactly equal to the 401 text below triggers
                                    // a logout. Any other failure, such as a timeout or a 500,
                                    // gets the generic message.
                                    val ex1  = result.error.exception.message
                                    val err =result.error.errorData.toString(Charsets.UTF_8)
                                    println("******1111"+err)
                                    // Session rejected by the server: log out and return to login
                                    if(ex1=="HTTP Exception 401 Unauthorized"){
                                        // Expects the 401 body to be JSON with a "message" key.
                                        // JSONObject throws JSONException if the body is not JSON
                                        // or has no such key.
                                        val message = JSONObject(err).getString("message")
                                        Alerter.create(this@Myprofile)
                                            .setTitle(message)
                                            .setDuration(1500)
                                            .setBackgroundColorRes(R.color.orange)
                                            .show()
                                        // The 1500 ms delay matches the alert's duration, so the
                                        // message is visible before the screen changes. clear()
                                        // removes every key, including "user_id" and "name".
                                        Handler().postDelayed({
                                            preferences.edit().clear().apply()
                                            val intent = Intent(applicationContext, LoginActivity::class.java);
                                            startActivity(intent);
                                            finish();
                                        }, 1500)
                                    } else {
                                        Alerter.create(this@Myprofile)
                                            .setTitle("The profile could not be updated, please try again")
                                            .setBackgroundColorRes(R.color.orange)
                                            .show()
                                    }
                                }
                                is Result.Success -> {
                                    val  progress = findViewById<MKLoader>(R.id.progress_loader)
                                    progress.visibility = View.GONE
                                    val data = result.get()
                                    println("Success"+data)
                                    // getString turns non-string values into text, so both
                                    // "status": true and "status": "true" give "true" and count as
                                    // success.
                                    val jsonObj =JSONObject(result.value)
                                    val status = jsonObj.getString("status")
                                    if(status=="true"){
                                        val message = jsonObj.getString("message")
                                        Alerter.create(this@Myprofile)
                                            .setTitle(message)
                                            .setBackgroundColorRes(R.color.alerter_default_success_background)
                                            .show()
                                        // The reload is fired without waiting for its result. The
                                        // screen still leaves after 1000 ms, whether the reload
                                        // has answered or not.
                                        loadProfile(android_id)
                                        Handler().postDelayed({
                                            val intent = Intent(applicationContext, HomeActivity::class.java);
                                            startActivity(intent);
                                            finish();
                                        }, 1000)
                                        // Runs in this callback, before the delayed navigation.
                                        // The saved name comes from the edit field as typed, not
                                        // from the reloaded profile.
                                        val editor= preferences.edit()
                                        editor.putString("name", findViewById<EditText>(R.id.name).text.toString())
                                        editor.apply();
                                    }else{
                                        val message = jsonObj.getString("message")
                                        Alerter.create(this@Myprofile)
                                            .setTitle(message)
                                            .setBackgroundColorRes(R.color.orange)
                                            .show()
                                    }
                                }
                            }
                        }
                    }

                }
            }
        })
    }
    /**
     * Posts userId and deviceId to "userProfile", then fills name, phone, email and id from the
     * response. It is called from onCreate and after each successful update, and it relies on
     * userid having been read first.
     */
    fun loadProfile(android_id:String){
        val progress = findViewById<MKLoader>(R.id.progress_loader)
        progress.visibility = View.VISIBLE
        "userProfile".httpPost(
            listOf(
                "userId" to userid,
                "deviceId" to android_id
            )
        ).responseString { _, _, result ->
            when (result) {
                is Result.Failure -> {
                    val ex = result.getAs<String>()
                    println("******"+ex)
                    val progress = findViewById<MKLoader>(R.id.progress_loader)
                    progress.visibility = View.GONE
                    val ex1  = result.error.exception.message
                    val err =result.error.errorData.toString(Charsets.UTF_8)
                    println("******1111"+err)
                    // Session rejected by the server: log out and return to login
                    if(ex1=="HTTP Exception 401 Unauthorized"){
                        // Same 401 handling as in the update flow: show the server's message, then
                        // wipe preferences and go to login after 1.5 seconds.
                        val message = JSONObject(err).getString("message")
                        Alerter.create(this@Myprofile)
                            .setTitle(message)
                            .setDuration(1500)
                            .setBackgroundColorRes(R.color.orange)
                            .show()
                        Handler().postDelayed({
                            preferences.edit().clear().apply()
                            val intent = Intent(applicationContext, LoginActivity::class.java);
                            startActivity(intent);
                            finish();
                        }, 1500)
                    } else {
                        // On other failures the form keeps whatever it showed before.
                        Alerter.create(this@Myprofile)
                            .setTitle("The profile could not be loaded, please try again")
                            .setBackgroundColorRes(R.color.orange)
                            .show()
                    }
                }
                is Result.Success -> {
                    val  progress = findViewById<MKLoader>(R.id.progress_loader)
                    progress.visibility = View.GONE
                    val data = result.get()
                    println("Success"+data)
                    val jsonObj =JSONObject(result.value)
                    val status = jsonObj.getString("status")
                    // When status is not "true", nothing is shown and the fields keep their
                    // earlier content.
                    if(status=="true"){
                        // Reading "data" with getString and parsing it again works whether the
                        // server sends a nested object (getString gives its JSON text) or a
                        // JSON-encoded string.
                        val data = jsonObj.getString("data")
                        val jsonObj1 =JSONObject(data)
                        val name = jsonObj1.getString("name")
                        val email = jsonObj1.getString("email")
                        val phoneNo = jsonObj1.getString("phoneNo")
                        // The server's userId is only displayed. The stored "user_id" preference
                        // is not changed.
                        val userId = jsonObj1.getString("userId")
                        findViewById<EditText>(R.id.name).setText(name)
                        findViewById<EditText>(R.id.phone).setText(phoneNo)
                        findViewById<TextView>(R.id.email).setText(email)
                        findViewById<TextView>(R.id.id).setText(userId)


                    }
                }
            }
        }
    }
}
