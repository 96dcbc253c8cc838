/*
 * Handles the server's reply to the home screen's notification request and updates HomeActivity
 * from it. It is passed to Fuel as a response callback and receives the request, response and
 * result. On failure it hides both badge layouts, and on a 401 it shows the server's message and
 * then moves to MainActivity. On success it parses the JSON body and can update the count labels,
 * the referral code and an update prompt.
 */
package com.raldevex.cybraum.royality.life

import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.getAs
import com.tapadoo.alerter.Alerter
import org.json.JSONObject

/**
 * Implementing the three-argument function type lets an instance be passed directly as a Fuel
 * response handler.
 */
internal class NotificationCountHandler(private val activity: HomeActivity, private val preferences: SharedPreferences) : (Request, Response, Result<String, FuelError>) -> Unit {

    override fun invoke(req: Request, response: Response, result: Result<String, FuelError>) {
        if (result is Result.Failure) {
            println("******" + result.getAs<String>())

            activity.findViewById<LinearLayout>(R.id.linr_noti_img).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.noti_img).visibility = View.GONE

            val ex = result.error.exception.message
            val errorData = String(result.error.errorData)
            println("******2221" + errorData)

            // The check is an exact match on the exception text, so any other failure only hides
            // the badges.
            if (ex == "HTTP Exception 401 Unauthorized")
            {

                // This expects the 401 error body to be a JSON object with a "message" field.
                val message = JSONObject(errorData).getString("message")
                Alerter.create(activity)
                        .setTitle(message)
                        .setDuration(1500)
                        .setBackgroundColorRes(R.color.orange)
                        .show()
                // The 1500 ms delay matches the alert's duration, so the message stays visible
                // before the screen changes.
                val handler = Handler()
                handler.postDelayed({
                    val i = Intent(activity, MainActivity::class.java)
                    activity.startActivityForResult(i, 123)
                    // Finishing removes HomeActivity from the back stack, so Back does not return
                    // to it after the switch.
                    activity.finish()
                }, 1500)

            }




        }
        if (result is Result.Success) {

            println("<<<<<<<<<<<<<<<<<<<<<<<<<Success" + result.get())

            val data = result.get()

            val json = JSONObject(data)
            if (json.has("count")) {

                activity.findViewById<TextView>(R.id.count).text = json.getString("count")
                activity.findViewById<TextView>(R.id.not_count).text = json.getString("count")
                // The comparison is on text. A count of "3" fills both labels and shows
                // linr_noti_img, while "0" hides both layouts.
                if (json.getString("count") == "0") {

                    activity.findViewById<LinearLayout>(R.id.noti_img).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.linr_noti_img).visibility = View.GONE

                } else {
                    // Only linr_noti_img is shown here, so noti_img keeps whatever visibility it
                    // already had.
                    activity.findViewById<LinearLayout>(R.id.linr_noti_img).visibility = View.VISIBLE


                }
            }
            if (json.has("referralCode")) {
                activity.setReferralCode(json.getString("referralCode"))
            }

            // Offer an update when the server's version differs from the installed one
            if (json.has("androidVersion")) {
                val version = json.getString("androidVersion")
                // Any difference triggers the prompt, whether the server's version is older or
                // newer. For example, server "1.2" against installed "1.3" still offers an update.
                if (version != activity.applicationContext.packageManager.getPackageInfo(activity.packageName, 0).versionName) {


                    val sweetmessage = SweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                    sweetmessage.setTitleText("Update is Available")
                            .setCancelText("cancel")
                            .setConfirmText("Update")
                            .setCustomImage(R.mipmap.app_icon)
                            .setCancelClickListener {
                                it.dismiss()
                            }
                            .setConfirmClickListener { sDialog ->
                                sDialog.dismiss()
                                val update = Intent(activity, UpdateFragment::class.java)
                                activity.startActivity(update)
                            }
                            .show()
                    // The buttons are looked up after show(), once the dialog's layout has been
                    // inflated.
                    val confirm = sweetmessage.findViewById<Button>(R.id.confirm_button)
                    val cancel = sweetmessage.findViewById<Button>(R.id.cancel_button)
                    confirm.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                    cancel.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent))

                }
            }
        }
    }
}
