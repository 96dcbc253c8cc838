/*
 * Lets a signed-in user change their password. The update button validates the new password,
 * compares it with the confirmation field, and only then calls ChangePassword. ChangePassword
 * sends the stored user id, the device's ANDROID_ID and all three password fields through a
 * Retrofit ChangeInterface. Its asynchronous callbacks hide the progress loader and show the
 * server's message in an alert. On a "true" status the screen opens LoginActivity after a short
 * delay and finishes itself.
 */
package com.raldevex.cybraum.royality.life.sidebar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import com.raldevex.cybraum.royality.life.LoginActivity
import com.raldevex.cybraum.royality.life.R
import com.raldevex.cybraum.royality.life.inter.ChangeInterface
import com.raldevex.cybraum.royality.life.model.ChangePwdResponse
import com.raldevex.cybraum.royality.life.utils.APIClient
import com.tapadoo.alerter.Alerter
import com.tuyenmonkey.mkloader.MKLoader
import com.wajahatkarim3.easyvalidation.core.view_ktx.validator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChanagePasswordActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate from APIClient's client; ChangePassword depends on it, so it must not
     * run before onCreate.
     */
    lateinit var changepwdInterface: ChangeInterface

    /**
     * Delay in milliseconds before leaving for the login screen after a successful change, so 1000
     * keeps the alert up for about one second.
     */
    internal val SPLASH_DISPLAY_LENGTH = 1000


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activitychange_pass)
        val androidId =
            Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        changepwdInterface = APIClient.getClient().create(ChangeInterface::class.java)

        val back = findViewById<LinearLayout>(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                super@ChanagePasswordActivity.onBackPressed()
            }
        })
        val sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        // Read once at creation and captured by the click listener; null when nothing is stored
        // under "user_id".
        val userId = sharedPreferences.getString("user_id", null)
        val update = findViewById<Button>(R.id.update_btn)
        update.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the new password is checked here: it must be non-empty, contain a digit and
                // a lowercase letter, and be at least 6 characters. So "abc12" fails on length and
                // "abcd12" passes, and the failing rule's message is set as the field's error.
                findViewById<TextInputEditText>(R.id.new_pwd).validator()
                    .nonEmpty()
                    .atleastOneNumber()
                    .atleastOneLowerCase()
                    .minLength(6)
                    .addSuccessCallback {
                        val password = findViewById<TextInputEditText>(R.id.new_pwd).text.toString()
                        val ConfirmPassword =findViewById<TextInputEditText>(R.id.confirm_pwd).text.toString()
                        // Plain string equality decides the mismatch alert; the current password
                        // gets no local check and goes straight to the server.
                        if (password==ConfirmPassword){
                            // The !! requires a stored user id and throws if "user_id" was
                            // missing; the new and confirm fields are read again and both sent.
                            ChangePassword(userId!!,androidId,findViewById<TextInputEditText>(R.id.current_pwd).text.toString(),findViewById<TextInputEditText>(R.id.new_pwd).text.toString(),findViewById<TextInputEditText>(R.id.confirm_pwd).text.toString())
                        }
                        else {
                            Alerter.create(this@ChanagePasswordActivity)
                                .setTitle("Password do not match")
                                .setBackgroundColorRes(R.color.colorAccent)
                                .show()
                        }
                      }
                    .addErrorCallback { errorMessage ->
                        findViewById<TextInputEditText>(R.id.new_pwd).error = errorMessage
                    }
                    .check()
            }
        })
    }
    fun ChangePassword(userId: String,androidId:String,currentpwd:String,newpwd:String,confirmpwd:String) {
        val loader = findViewById<MKLoader>(R.id.progress_loader)
        // Shown before the call is queued and hidden in both onResponse and onFailure, so every
        // finished request clears it.
        loader.setVisibility(View.VISIBLE)
            changepwdInterface.changepwdResources(userId,androidId,currentpwd,newpwd,confirmpwd)
                .enqueue(object : Callback<ChangePwdResponse> {
                    override fun onResponse(
                        call: Call<ChangePwdResponse>,
                        response: Response<ChangePwdResponse>
                    ) {
                        Log.d("TAG", response.code().toString() + "")
                        val loader = findViewById<MKLoader>(R.id.progress_loader)
                        loader.setVisibility(View.GONE)
                        val mdata = response.body()
                        val status = mdata?.getStatus()
                        val message = mdata?.getMessage()

                        // A missing body makes status null, and equals on a null String returns
                        // false, so such replies and any status other than the exact text "true"
                        // take the else branch. HTTP error codes also land there, since Retrofit
                        // gives a null body for them.
                        if (status.equals("true")) {
                            val user_id = "useridss" + this@ChanagePasswordActivity.getSharedPreferences(
                                "MyPref",
                                Context.MODE_PRIVATE
                            )
                                .getString("user_id", null)
                            println(user_id)
                                    val loader = findViewById<MKLoader>(R.id.progress_loader)
                                    loader.setVisibility(View.GONE)
                                    Alerter.create(this@ChanagePasswordActivity)
                                        .setTitle(message)
                                        .setBackgroundColorRes(R.color.colorAccent)
                                        .show()
                            // Return to the login screen once the alert has been shown
                            Handler().postDelayed({
                                // Calling finish() after starting LoginActivity removes this
                                // screen from the back stack, so Back does not return to the form.
                                val intent = Intent(this@ChanagePasswordActivity.applicationContext, LoginActivity::class.java)
                                startActivity(intent)
                                finish()
                            }, SPLASH_DISPLAY_LENGTH.toLong())
                                }
                            else {
                                    Alerter.create(this@ChanagePasswordActivity)
                                        .setTitle(message)
                                        .setBackgroundColorRes(R.color.colorAccent)
                                        .show()
                                }
                        }

                    override fun onFailure(call: Call<ChangePwdResponse>, t: Throwable) {
                        // Covers requests that got no usable response, such as network errors; the
                        // user is asked to retry in an orange alert.
                        call.cancel()
                        val loader = findViewById<MKLoader>(R.id.progress_loader)
                        loader.setVisibility(View.GONE)
                        Alerter.create(this@ChanagePasswordActivity)
                        .setTitle("The server could not be reached, please try again")
                        .setBackgroundColorRes(R.color.orange)
                        .show()
                                    }
                })
                }

}
