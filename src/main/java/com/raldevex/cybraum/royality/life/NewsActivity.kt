/*
 * Fetches a list of news items from a server and shows them in a scrolling list, each of which
 * opens a detail screen when tapped. On creation it reads the stored user id from the "MyPref"
 * preferences and the device's ANDROID_ID, then posts both to "getNews". The loader stays visible
 * until the response arrives, and either branch hides it. A success with status "true" fills
 * news_list from the "data" array and binds it to the RecyclerView through News_Adapter, and
 * ViewHolder caches each row's views. A 401 failure shows the server's message, then clears the
 * stored session and returns to LoginActivity.
 */
package com.raldevex.cybraum.royality.life

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.getAs
import com.raldevex.cybraum.royality.life.model.Newsmodal
import com.tapadoo.alerter.Alerter
import com.tuyenmonkey.mkloader.MKLoader

import org.json.JSONArray
import org.json.JSONObject

import java.util.ArrayList

class NewsActivity : AppCompatActivity() {

    /**
     * Holds the rows shown by the list; News_Adapter is given this same list instance, so it reads
     * whatever items have been added to it.
     */
    val news_list = ArrayList<Newsmodal>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_news)

        val shared: SharedPreferences = this.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        // Null when no id has been stored; it is still placed in the request parameters.
        val user_id : String?  = shared.getString("user_id",null)

        val deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        // FuelManager.instance is shared across the process, so this base path also applies to
        // later relative requests such as "getNews" below; it must be set before the call is made.
        FuelManager.instance.basePath = "https://app.newsapp.example/v2/api/"

        val progress_loader = findViewById<MKLoader>(R.id.progress_loader)
        progress_loader.visibility = View. VISIBLE

        val parameters = listOf("userId" to user_id,"deviceId" to deviceId)

        "getNews".httpPost(parameters).responseString{_, _, result ->
            when (result) {
                is Result.Failure -> {
                    println("*********" + result.getAs<String>())

                    val progress_loader = findViewById<MKLoader>(R.id.progress_loader)
                    progress_loader.visibility = View.GONE

                    val error = result.error
                    val msg = error.exception.message
                    // errorData holds the raw response body bytes; it is parsed as JSON only in
                    // the 401 case below.
                    val err_data = String(error.errorData)
                    println("******1111" + err_data)

                    // Only this exact exception message is handled; any other failure just hides
                    // the loader and leaves the list empty.
                    if (msg == "HTTP Exception 401 Unauthorized"){
                        val msg_json = JSONObject(err_data)
                        val message = msg_json.getString("message")

                        // The alert lasts 1500 ms, the same delay used below, so the redirect
                        // happens as the alert disappears.
                        Alerter.create(this)
                            .setTitle(message)
                            .setDuration(1500)
                            .setBackgroundColorRes(R.color.orange)
                            .show()
                        // Session rejected: clear stored login and return to the login screen
                        Handler().postDelayed({
                            // clear() removes every key in "MyPref", not just user_id.
                            shared.edit().clear().apply()
                            val intent = Intent(applicationContext, LoginActivity::class.java)
                            startActivity(intent)
                            // Finishing removes this screen from the back stack, so Back from the
                            // login screen does not return here.
                            finish()
                        }, 1500)

                    }

                }
                is Result.Success -> {
                    println("*********" + result.getAs<String>())

                    val progress_loader = findViewById<MKLoader>(R.id.progress_loader)
                    progress_loader.visibility = View.GONE

                    val json = JSONObject(result.getAs<String>())
                    val status = json.getString("status")

                    // Any other status leaves the list empty and sets no adapter.
                    if (status == "true"){
                        val dta = json.getString("data")
                        val jsonArray = JSONArray(dta)
                        // The range is inclusive; an empty array gives 0..-1, so nothing runs and
                        // the RecyclerView gets no adapter.
                        for (i in 0 .. jsonArray.length()-1){

                            val item=jsonArray.getJSONObject(i)
                            val title = item.getString("title")
                            val content = item.getString("content")
                            val date = item.getString("date")
                            val image = item.getString("image")

                            // Newsmodal takes its fields by position in this order: title,
                            // content, date, image.
                            news_list.add(Newsmodal(title,content,date,image))
                            val recyclerView: RecyclerView = findViewById(R.id.recycler)
                            recyclerView.layoutManager = LinearLayoutManager(this)
                            recyclerView.adapter = News_Adapter(news_list, this)

                        }
                    }
                }
            }
        }

        val back = findViewById<LinearLayout>(R.id.back)
        back.setOnClickListener {
            // Uses the default back behaviour, which finishes this activity.
            super.onBackPressed()
        }

    }

    /**
     * Binds each Newsmodal to a row and opens NewsDetails when a row is tapped; it reads the
     * caller's list by reference.
     */
    class News_Adapter(val items : ArrayList<Newsmodal>, private val context: Context) : RecyclerView.Adapter<ViewHolder>() {


        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {

            val content = items[position].content

            holder.date.text = items[position].date
            holder.title.text = items[position].title
            // Long texts are cut to a 150-character preview
            if (content.length > 150){
                // For example, a 200-character text shows its first 150 characters plus "...",
                // giving 153; a text of exactly 150 characters is shown whole.
                val txt = content.substring(0,150)
                holder.content.text = txt+"..."
            }else{
                holder.content.text = items[position].content

            }

            Glide.with(context).load(items[position].image).into(holder.imageView);


            // The full content, not the shortened preview, is passed on; the date is passed as
            // received, and NewsDetails parses it as yyyy-MM-dd.
            holder.linr_news.setOnClickListener {
                val intent = Intent(context, NewsDetails::class.java)
                intent.putExtra("title",items[position].title)
                intent.putExtra("content",items[position].content)
                intent.putExtra("date",items[position].date)
                intent.putExtra("image",items[position].image)
                context.startActivity(intent)
            }

        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Initialize a new View
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.news_adapter_item, parent, false)

            // Set the view to the ViewHolder
            return ViewHolder(v)

        }

        override fun getItemCount(): Int {

            return items.size

        }

    }

    /**
     * Looks up the five row views once when a row is inflated, so binding only sets their values;
     * every id must exist in news_adapter_item.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        val date = view.findViewById<TextView>(R.id.date)
        val title = view.findViewById<TextView>(R.id.title)
        val content = view.findViewById<TextView>(R.id.content)
        val imageView = view.findViewById<ImageView>(R.id.imageView)
        val linr_news = view.findViewById<LinearLayout>(R.id.linr_news)



    }
}
