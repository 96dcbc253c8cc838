/*
 * Shows a user's point history by posting the stored user id and the device's Android ID to the
 * pointHistory endpoint, then filling a total-points label and a RecyclerView from the JSON reply.
 * The response callback takes one of two paths: a 401 shows the server's message, wipes the
 * preferences and opens the login screen after 1.5 seconds, while a success with status "true"
 * turns each element of the data array into a Pointmodal row. point_list is the same list object
 * the adapter reads. In each row, the checkbox shows or hides a detail section, and tapping the
 * row forwards to the checkbox.
 */
package com.raldevex.cybraum.royality.life

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.getAs
import com.raldevex.cybraum.royality.life.model.Pointmodal
import com.tapadoo.alerter.Alerter
import com.tuyenmonkey.mkloader.MKLoader
import org.json.JSONArray
import org.json.JSONObject

class PointHistory : AppCompatActivity() {

    /**
     * Stays null when no user_id was saved, and is then sent as-is in the request body.
     */
    internal var userid: String? = null
    /**
     * Only grows, one entry per element of the data array, and is handed by reference to
     * Point_Adapter.
     */
    val point_list: ArrayList<Pointmodal> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fullscreen is requested before setContentView inflates the layout.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_point_history)

        // This same preferences object is cleared on a 401, so every key in "MyPref" is removed,
        // not only user_id.
        val mypref = getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        userid = mypref.getString("user_id", null)
        val deviceId = Settings.Secure.getString(
            applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )



        // FuelManager.instance is a process-wide singleton, so the relative path "pointHistory"
        // below resolves against this base.
        FuelManager.instance.basePath = "https://rewards.example/v2/api/"
        val loader = findViewById<MKLoader>(R.id.progress_loader)
        // Visible until the callback hides it in either the failure or the success branch.
        loader.visibility = View.VISIBLE

        "pointHistory".httpPost(listOf("userId" to userid, "deviceId" to deviceId)
        ).responseString { _, _, result ->
            when (result) {
                is Result.Failure -> {
                    println("*********" + result.getAs<String>())
                    val progressLoader = findViewById<MKLoader>(R.id.progress_loader)
                    progressLoader.visibility = View.GONE
                    // Destructuring a Result yields (value, error), and only the error half is
                    // used here.
                    val (_, error) = result
                    val msg = error?.exception?.message
                    val responsebyte = error?.errorData
                    val responsedata = responsebyte?.toString(Charsets.UTF_8)
                    println("******1111" + responsedata)

                    // Session rejected: clear the stored login and go back to the login screen
                    if (msg == "HTTP Exception 401 Unauthorized") {
                        // The 401 body is expected to be a JSON object with a "message" field.
                        val jsonobject = JSONObject(responsedata)
                        val message = jsonobject.getString("message")
                        Alerter.create(this)
                            .setTitle(message)
                            .setDuration(1500)
                            .setBackgroundColorRes(R.color.orange)
                            .show()
                        // The delay equals the alert's 1500 ms duration, so the message is visible
                        // before navigation.
                        val handler = Handler()
                        handler.postDelayed({
                            // finish() after starting LoginActivity keeps Back from returning to
                            // this screen.
                            mypref.edit().clear().apply()
                            val intent = Intent(applicationContext, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }, 1500)
                    }
                }

                is Result.Success -> {
                    println("*********" + result.getAs<String>())
                    val progressLoader = findViewById<MKLoader>(R.id.progress_loader)
                    progressLoader.visibility = View.GONE
                    val dataStr = result.getAs<String>()
                    val json = JSONObject(dataStr)
                    // Android's getString coerces non-string values, so both a boolean true and
                    // the string "true" pass. Any other status leaves the list and total
                    // untouched.
                    if(json.getString("status") == "true"){
                    val totalpoint = findViewById<TextView>(R.id.totalpoint)
                   totalpoint.text =  json.getString("totalPoints")
                    // getString on an array returns its JSON text, which is parsed again into a
                    // JSONArray.
                    val jsonarray = JSONArray(json.getString("data"))
                        val size=jsonarray.length()
                        for (i in 0 until size){
                            val ob=jsonarray.getJSONObject(i)
                            var service=ob.getString("service")
                            var point=ob.getString("points")
                            var apr_date=ob.getString("approvedDate")
                            var name=ob.getString("name")
                            var cname=ob.getString("company")
                            var ref_date=ob.getString("referredDate")
                            point_list.add(Pointmodal(service,point,name,cname,ref_date,apr_date))
                            // The layout manager and adapter are reassigned on every iteration,
                            // and the last assignment covers the full list. An empty array leaves
                            // no adapter set. For example, three elements give three assignments
                            // and a final adapter over three entries.
                            val  recycler = findViewById<RecyclerView>(R.id.recycler)
                            recycler.layoutManager = LinearLayoutManager(this)
                            recycler.adapter = Point_Adapter(point_list)

                        }
                    }


                }
            }
        }
        val back=findViewById<LinearLayout>(R.id.back)
        back.setOnClickListener {
            // Calls AppCompatActivity's own back handling directly.
            super.onBackPressed()
        }
    }


    class Point_Adapter(val items : ArrayList<Pointmodal>) : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view=LayoutInflater.from(parent.context).inflate(R.layout.point_adapter,parent,false)
            return ViewHolder(view)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.points.text = items[position].points
            holder.service.text = items[position].service
            holder.name.text=": "+items[position].name
            holder.cname.text=": "+items[position].company
            holder.ref_date.text=": "+items[position].referredDate
            holder.apr_date.text=": "+items[position].approvedDate
            // Holders are recycled, so each bind resets the collapsed state. Expansion is not
            // stored per item and is lost when a row scrolls off.
            holder.check_box.isChecked=false
            holder.linr_checked.visibility=View.GONE

            // By the time this runs, the click has already toggled isChecked, so the listener only
            // syncs the detail section to it.
            holder.check_box.setOnClickListener {
                if (holder.check_box.isChecked) {
                holder.check_box.isChecked=true
                holder.linr_checked.visibility=View.VISIBLE
            } else {
                holder.linr_checked.visibility=View.GONE
                holder.check_box.isChecked=false
            }
            }
            holder.linearlayout.setOnClickListener {


                // performClick toggles the checkbox and runs its listener, letting a tap anywhere
                // on the row expand or collapse it.
                holder.check_box.performClick()

            }

        }

        override fun getItemCount(): Int=items.size
    }

    /**
     * Looks up each view once per inflated row. service is bound to R.id.status_.
     */
    class ViewHolder(view: View):RecyclerView.ViewHolder(view)
    {
        val points=view.findViewById<TextView>(R.id.points)
        val service=view.findViewById<TextView>(R.id.status_)

        val check_box=view.findViewById<AppCompatCheckBox>(R.id.check_box)
        val linr_checked=view.findViewById<LinearLayout>(R.id.linr_checked)
        val linearlayout=view.findViewById<LinearLayout>(R.id.linearlayout)
        val cname=view.findViewById<TextView>(R.id.cname)
        val name=view.findViewById<TextView>(R.id.name)
        val ref_date=view.findViewById<TextView>(R.id.ref_date)
        val apr_date=view.findViewById<TextView>(R.id.apr_date)
    }

}
