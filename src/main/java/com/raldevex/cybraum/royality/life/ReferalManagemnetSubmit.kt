/*
 * Reads the user id and a saved contact draft from preferences, shows the stored services in a
 * list, and on submit sends the contact fields, chosen service codes, a note and an optional image
 * as one multipart request. The selected services are read from Service_Adapter's companion
 * object, not from this activity. Each tap builds a fresh request, stores it in call and enqueues
 * it. A reply with status "true" clears the draft, then after two seconds opens HomeActivity and
 * finishes this screen; any other reply shows "Failed".
 */
package com.raldevex.cybraum.royality.life

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView

import com.raldevex.cybraum.royality.life.inter.ReferalSubmit
import com.raldevex.cybraum.royality.life.model.Referalsubmit
import com.raldevex.cybraum.royality.life.utils.APIClient
import com.tapadoo.alerter.Alerter
import com.tuyenmonkey.mkloader.MKLoader

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReferalManagemnetSubmit : AppCompatActivity() {
    /**
     * Assigned on every submit tap from one of two endpoints just before it is enqueued, so it is
     * never read uninitialised.
     */
    lateinit var call: Call<Referalsubmit>
    /**
     * Sent as the user id field; the !! on submit throws if "user_id" was never stored in
     * "MyPref".
     */
    internal var userid: String? = null

    /**
     * Parallel to arrServiceCode: the code at index i belongs to the name at index i, and both
     * lists go to Service_Adapter in that shape.
     */
    val arrPackage = ArrayList<String>()
    val arrServiceCode = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flags are set before super.onCreate and setContentView, so the window
        // starts without a status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referal_submit)
        val mSharedpreferences: SharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        userid = mSharedpreferences.getString("user_id", null)
        // Read once here and sent with every submit as a form field.
        val android_id = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)

        // Holds the draft fields and service lists; it is cleared after a successful submit, so
        // later opens find no service list.
        val contactPreferences = getSharedPreferences("ContactManagementActivity", Context.MODE_PRIVATE)
        val name = contactPreferences.getString("name", null)
        val phone = contactPreferences.getString("phone", null)
        val address = contactPreferences.getString("address", null)
        val phoneHome = contactPreferences.getString("phoneHome", null)
        val organisation = contactPreferences.getString("organisation", null)
        val service_list = contactPreferences.getStringSet("service_list", null)
        val ServiceCode = contactPreferences.getStringSet("ServiceCode", null)
        val selectedFilePath = contactPreferences.getString("selectedFilePath", null)

        println("selectedFilePath1111" + selectedFilePath)


        // The names must already be stored, each with its code, or the !! throws and the screen
        // never opens.
        arrPackage.addAll(service_list!!)
        // Each code is looked up under "code_of_" plus the name, so a name "X" needs a key
        // "code_of_X". Order follows the set's iteration order.
        arrServiceCode.addAll(arrPackage.map { contactPreferences.getString("code_of_" + it, null)!! })

        val contactName = findViewById<EditText>(R.id.contact_name)
        contactName.setText(name)


        val rec = findViewById<RecyclerView>(R.id.recycler_manage)

        rec.layoutManager = LinearLayoutManager(this)
        rec.adapter = Service_Adapter(
            arrPackage, arrServiceCode
        )



        val scrollView = findViewById<ScrollView>(R.id.scrollView)

        // Posted so the scroll runs after layout, when the content height is known.
        scrollView.post(Runnable { scrollView.fullScroll(ScrollView.FOCUS_DOWN) })

        val back = findViewById<LinearLayout>(R.id.back)
        back.setOnClickListener {

            onBackPressed()
        }

        val add = findViewById<LinearLayout>(R.id.add)
        add.setOnClickListener {

            onBackPressed()
        }
        // The button with id reset is the submit button.
        val submit = findViewById<Button>(R.id.reset)
        submit.setOnClickListener {


            // The selection lives in Service_Adapter's companion object. An empty selection
            // only shows the alert and sends nothing.
            if ((Service_Adapter.service_names.size == 0)) {
                Alerter.create(this@ReferalManagemnetSubmit).setTitle("Please select a service")
                    .setBackgroundColorRes(R.color.orange)
                    .show()
            } else {

                // Strip the list brackets and spaces to send a plain comma-separated code list. For
                // example, a list printing as "[A1, B2]" becomes "A1,B2". Any space inside a code
                // is removed as well.
                val service_code_list = Service_Adapter.servcode_list.toString()
                    .replace("\\[".toRegex(), "")
                    .replace("]".toRegex(), "")
                    .replace(" ".toRegex(), "")
                println("ReferalServiceRecyclerAdapter.service_names" + service_code_list)
                println("ReferalServiceRecyclerAdapter.service_names" + Service_Adapter.service_names)

                // Shown until a callback arrives.
                val progress_loader = findViewById<MKLoader>(R.id.progress_loader)
                progress_loader.visibility = View.VISIBLE

                // Throws if no "selectedFilePath" was stored, even when the request later takes
                // the no-image path.
                val file = File(selectedFilePath!!)

                val requestFile = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    file
                )
                // The image travels in the form field "addressimage" under the file's own name.
                val fileToUpload =
                    MultipartBody.Part.createFormData("addressimage", file.getName(), requestFile)
                // Each of these !! throws on a missing draft value, before any request is made.
                val userid_final = RequestBody.create(MediaType.parse("multipart/form-data"), userid!!)

                val name_final = RequestBody.create(MediaType.parse("multipart/form-data"), name!!)

                val phone_final = RequestBody.create(MediaType.parse("multipart/form-data"), phone!!)

                val address_final = RequestBody.create(MediaType.parse("multipart/form-data"), address!!)

                val androidId_final = RequestBody.create(MediaType.parse("multipart/form-data"), android_id)

                val phoneHome_final = RequestBody.create(MediaType.parse("multipart/form-data"), phoneHome!!)


                val organisation_final = RequestBody.create(MediaType.parse("multipart/form-data"), organisation!!)

                val servicecodelist_final =
                    RequestBody.create(MediaType.parse("multipart/form-data"), service_code_list)

                val note = findViewById<EditText>(R.id.note)

                val note_final = RequestBody.create(MediaType.parse("multipart/form-data"), note.text.toString())


                // A new service proxy is created on each tap.
                val apiInterface =
                    APIClient.getClient().create(
                        ReferalSubmit::class.java
                    )
                // A non-empty path picks the endpoint that carries the image part; otherwise the
                // same nine fields go without it.
                if (selectedFilePath != "") {

                    call = apiInterface.withimage(
                        userid_final,
                        name_final,
                        phone_final,
                        address_final,
                        androidId_final,
                        phoneHome_final,
                       organisation_final,
                        servicecodelist_final,
                        note_final,
                        fileToUpload
                    )
                } else {

                    call = apiInterface.withoutimage(
                        userid_final,
                        name_final,
                        phone_final,
                        address_final,
                        androidId_final,
                        phoneHome_final,
                        organisation_final,
                        servicecodelist_final,
                        note_final
                    )
                }


                // Runs asynchronously; Retrofit on Android delivers these callbacks on the main
                // thread, so views can be touched directly.
                call.enqueue(object : Callback<Referalsubmit> {
                    override fun onFailure(
                        call: Call<Referalsubmit>,
                        t: Throwable
                    ) {

                        // Failure only hides the loader and logs; the user sees no alert.
                        progress_loader.visibility = View.GONE
                        println("*******list" + t)

                    }

                    override fun onResponse(
                        call: Call<Referalsubmit>,
                        response: Response<Referalsubmit>
                    ) {
                        // The status is compared as the string "true"; a null body fails the test
                        // and takes the else branch.
                        if (response.body()?.status == "true") {
                            progress_loader.visibility = View.GONE

                            Alerter.create(this@ReferalManagemnetSubmit)
                                .setTitle(response.body()?.message)
                                .setBackgroundColorRes(R.color.alerter_default_success_background)
                                .show()

                            // Clears every draft key, including the service list and its codes.
                            contactPreferences.edit().clear().apply();

                            // The two-second delay, in milliseconds, leaves the success alert
                            // visible before HomeActivity opens.
                            Handler().postDelayed({

                                val intent =
                                    Intent(applicationContext, HomeActivity::class.java)
                                startActivity(intent)
                                finish()


                            }, 2000)


                        } else {
                            Alerter.create(this@ReferalManagemnetSubmit).setTitle("Failed")
                                .setBackgroundColorRes(R.color.alerter_default_success_background)
                                .show()
                        }
                    }

                })
            }


        }
    }




}
