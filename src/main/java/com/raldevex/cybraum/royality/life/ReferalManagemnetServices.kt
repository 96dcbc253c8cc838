/*
 * Shows a searchable list of service categories loaded from the server in English or Arabic, and
 * passes the services the user picks on to ReferalManagemnetSubmit. onCreate stores "english" as
 * the language, starts the English load, and wires the language toggles, the search box and
 * submit. Both loaders post the user id and device id, refill the shared all_list and rebuild the
 * adapter, and a 401 answer logs the user out. The selections live in static lists on
 * Subservice_Adapter, and submit copies them into the ContactManagementActivity preferences before
 * opening the next screen.
 */
package com.raldevex.cybraum.royality.life

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.getAs
import com.raldevex.cybraum.royality.life.adapter.ReferalServiceRecyclerAdapter
import com.raldevex.cybraum.royality.life.adapter.ReferalServiceRecyclerAdapter.Subservice_Adapter
import com.raldevex.cybraum.royality.life.model.allservicemodal
import com.tapadoo.alerter.Alerter
import com.tuyenmonkey.mkloader.MKLoader
import kotlinx.android.synthetic.main.activity_referal_management_services.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Activity for picking services. The shown code in this class does not read the Intent it was
 * started with.
 */
class ReferalManagemnetServices : AppCompatActivity() {


    /**
     * This list is shared by both loaders and the adapter. Callers clear it before each reload,
     * and the answer of the language chosen last refills it.
     */
    val all_list = ArrayList<allservicemodal>()

    /**
     * Stays null until a load returns at least one row, so the search listener must use safe
     * calls. Each parsed row replaces it with a new adapter.
     */
    internal var adapter: ReferalServiceRecyclerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window
        // already has it when the layout is attached.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referal_management_services)

        val progress_loader = findViewById<MKLoader>(R.id.progress_loader)
        progress_loader.visibility = View.VISIBLE

        // Selections are held in static lists on Subservice_Adapter that outlive this screen, so
        // they are emptied here to stop choices from an earlier visit reaching submit.
        Subservice_Adapter.service_list.service_names.clear()
        Subservice_Adapter.service_list.serviceCode.clear()

        // Set on the shared FuelManager instance, so "allServices" and "allServicesArabic" below
        // resolve against it. Any other Fuel call made after this uses the same base.
        FuelManager.instance.basePath = "https://app.example/v2/api/"

        // Every time the screen is created, the language is reset to "english" to match the load
        // started below. apply updates the in-memory value at once, so a loader's language check
        // sees it even before it is saved to disk.
        val preferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString("language", "english")
        editor.apply()

        all_list.clear()

        data_english()


        // Order matters: the list and selections are cleared and "arabic" is written before the
        // load starts. An English answer still in flight then fails its language check and is
        // dropped.
        linr_arabic.setOnClickListener {

            all_list.clear()

            Subservice_Adapter.service_list.service_names.clear()
            Subservice_Adapter.service_list.serviceCode.clear()

            editor.putString("language", "arabic")
            editor.apply()

            // Only the button for the other language stays visible, so the two buttons act as one
            // toggle.
            linr_english.visibility = View.VISIBLE
            linr_arabic.visibility = View.GONE

            progress_loader.visibility = View.VISIBLE

            data_arabic()
        }

        // Mirror of the Arabic toggle. It writes "english" before calling data_english so that a
        // late Arabic answer is ignored.
        linr_english.setOnClickListener {

            all_list.clear()

            Subservice_Adapter.service_list.service_names.clear()
            Subservice_Adapter.service_list.serviceCode.clear()

            editor.putString("language", "english")
            editor.apply()

            linr_english.visibility = View.GONE
            linr_arabic.visibility = View.VISIBLE

            progress_loader.visibility = View.VISIBLE

            data_english()
        }

        // Leaves through super.onBackPressed and returns to the previous screen. Unlike the 401
        // path, it clears no preferences.
        logout_.setOnClickListener {

            super.onBackPressed()
        }

        search_edt.addTextChangedListener(object : TextWatcher {

            // Runs on every keystroke. Text typed before the first load finishes is not applied to
            // the list once the list arrives.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // The adapter only exists once the service list has loaded
                adapter?.getFilter()?.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })


        submit_.setOnClickListener {

            val contactPreferences = getSharedPreferences("ContactManagementActivity", Context.MODE_PRIVATE)

            val fetch_editor = contactPreferences.edit()

            // Copying into HashSets drops duplicate entries and any order, so each name's code is
            // also kept under a key of its own.
            val serviceCodes: MutableSet<String> = HashSet()

            val serviceNames: MutableSet<String> = HashSet()

            serviceNames.addAll(Subservice_Adapter.service_list.service_names)

            serviceCodes.addAll(Subservice_Adapter.service_list.serviceCode)

            fetch_editor.putStringSet("service_list", serviceNames)

            fetch_editor.putStringSet("ServiceCode", serviceCodes)
            // Relies on the two static lists lining up by index. For example, names [A, B] with
            // codes [c1, c2] store code_of_A=c1 and code_of_B=c2.
            Subservice_Adapter.service_list.service_names.forEachIndexed { i, service ->
                fetch_editor.putString("code_of_" + service, Subservice_Adapter.service_list.serviceCode[i])
            }

            // The write happens before the empty check, so submitting with nothing selected still
            // replaces the saved sets with empty ones.
            fetch_editor.apply()

            // Only service_names is checked to decide whether anything was selected.
            if (Subservice_Adapter.service_list.service_names.size == 0) {

                Alerter.create(this@ReferalManagemnetServices).setTitle("Please select a service").setBackgroundColorRes(R.color.orange).show()
            } else {

                val intent = Intent(applicationContext, ReferalManagemnetSubmit::class.java)
                startActivity(intent)

            }
        }
    }

    /**
     * Arabic loader. It posts userId and deviceId to allServicesArabic and fills all_list only if
     * the stored language is still "arabic" when the answer arrives.
     */
    private fun data_arabic() {


        val preferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE)

        // user_id may be null if it was never stored, and it is then passed to the request as it
        // is.
        val user_Id = preferences.getString("user_id", null)

        // The device's ANDROID_ID is sent as deviceId together with the user id.
        var android_id = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)

        "allServicesArabic".httpPost(listOf("userId" to user_Id, "deviceId" to android_id))
                .responseString() { request, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            println("*********" + result.getAs<String>())
                            progress_loader.visibility = View.GONE
                            val msg = result.error.exception.message
                            // errorData holds the raw body of the failed answer, which is decoded
                            // as UTF-8 text.
                            val errorBody = String(result.error.errorData, Charsets.UTF_8)
                            println("******1111" + errorBody)
                            // Only this exact exception text starts a logout. Every other failure
                            // just hides the loader and shows no message.
                            if (msg == "HTTP Exception 401 Unauthorized") {

                                // The 401 body is read as a JSON object, and its message field
                                // becomes the alert title.
                                var jsonObject = JSONObject(errorBody)
                                val error = jsonObject.getString("message")

                                Alerter.create(this).setTitle(error).setDuration(1500).setBackgroundColorRes(R.color.orange).show()
                                // Session expired: wipe stored prefs and return to login
                                Handler().postDelayed({
                                    // Clears all of MyPref, including user_id and language, not
                                    // only the session fields. The delay matches the alert's 1500
                                    // ms duration.
                                    preferences.edit().clear().apply()
                                    val intent = Intent(applicationContext, LoginActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }, 1500L)
                            }
                        }
                        is Result.Success -> {
                            println("*********" + result.get())
                            // The loader is hidden before the status is checked, so a rejected or
                            // stale answer also ends the loading state.
                            progress_loader.visibility = View.GONE
                            val json = JSONObject(result.get())
                            var status = json.getString("status")
                            // Status is compared as text. Any value other than "true", or an
                            // answer for a language no longer chosen, leaves the list unchanged
                            // with no message shown; an answer taken replaces the list.
                            if (status == "true" && preferences.getString("language", null) == "arabic") {
                                all_list.clear()
                                // data is read as a string and parsed again into an array, so it
                                // may come either as a nested array or as text that holds one.
                                var data = json.getString("data")
                                var jsonArray = JSONArray(data)
                                // The range runs from 0 to length-1. For an empty array this is
                                // 0..-1, so no rows are added and the adapter is left as it was.
                                for (i in 0..jsonArray.length() - 1) {

                                    val jsonObject = jsonArray.getJSONObject(i)
                                    var category = jsonObject.getString("category")
                                    var services = jsonObject.getString("services")

                                    all_list.add(allservicemodal(category, services))

                                    // This runs once for each row. With 3 entries, the adapter is
                                    // built 3 times and the last one is kept; because it shares
                                    // all_list, it shows all three rows.
                                    recycler_services.layoutManager = LinearLayoutManager(this)
                                    adapter = ReferalServiceRecyclerAdapter(this@ReferalManagemnetServices, all_list)
                                    recycler_services.adapter = adapter
                                }
                            }
                        }
                    }
                }
    }

    /**
     * English counterpart of data_arabic. It posts to allServices and accepts the answer only
     * while the stored language is "english".
     */
    private fun data_english() {

        val preferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE)

        val user_Id = preferences.getString("user_id", null)

        var android_id = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)

        "allServices".httpPost(listOf("userId" to user_Id, "deviceId" to android_id))
                .responseString() { request, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            println("*********" + result.getAs<String>())
                            progress_loader.visibility = View.GONE
                            val msg = result.error.exception.message
                            val errorBody = String(result.error.errorData, Charsets.UTF_8)
                            println("******1111" + errorBody)
                            if (msg == "HTTP Exception 401 Unauthorized") {

                                var jsonObject = JSONObject(errorBody)
                                val error = jsonObject.getString("message")

                                Alerter.create(this).setTitle(error).setDuration(1500).setBackgroundColorRes(R.color.orange).show()
                                // Session expired: wipe stored prefs and return to login
                                Handler().postDelayed({
                                    preferences.edit().clear().apply()
                                    val intent = Intent(applicationContext, LoginActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }, 1500L)
                            }
                        }
                        is Result.Success -> {
                            println("*********" + result.get())
                            progress_loader.visibility = View.GONE
                            val json = JSONObject(result.get())
                            var status = json.getString("status")
                            // This check is what drops an English answer that arrives after the
                            // user has switched to Arabic.
                            if (status == "true" && preferences.getString("language", null) == "english") {
                                all_list.clear()
                                var data = json.getString("data")
                                var jsonArray = JSONArray(data)
                                for (i in 0..jsonArray.length() - 1) {

                                    val jsonObject = jsonArray.getJSONObject(i)
                                    var category = jsonObject.getString("category")
                                    var services = jsonObject.getString("services")

                                    all_list.add(allservicemodal(category, services))

                                    recycler_services.layoutManager = LinearLayoutManager(this)
                                    adapter = ReferalServiceRecyclerAdapter(this@ReferalManagemnetServices, all_list)
                                    recycler_services.adapter = adapter
                                }
                            }
                        }
                    }
                }
    }
}
