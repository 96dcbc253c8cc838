/*
 * Shows one news item from the four string extras set by NewsActivity's adapter. The image is
 * loaded with Glide, and the title is set as plain text. The date is split into a day label and a
 * month-and-year label. The content is wrapped in a justified HTML body and rendered in a WebView.
 */
package com.raldevex.cybraum.royality.life

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat

class NewsDetails : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_news_details)

        Glide.with(applicationContext).load(intent.getStringExtra("image")).into(findViewById<ImageView>(R.id.imageView));
        val titl = findViewById<TextView>(R.id.titl)
        titl.text = intent.getStringExtra("title")

        val date_sp = SimpleDateFormat("yyyy-MM-dd")
        val dayFormat = SimpleDateFormat("dd")
        val monthFormat = SimpleDateFormat("MMM yyyy")

        val dte = intent.getStringExtra("date")
        // The extra must match yyyy-MM-dd; text that does not match makes parse throw
        // ParseException while the screen is being created.
        val date = date_sp.parse(dte)

        // dd gives a two-digit day, and MMM yyyy gives the short month name plus the year, both in
        // the default locale.
        val day = dayFormat.format(date)
        val month = monthFormat.format(date)


        val dayView = findViewById<TextView>(R.id.date)
        dayView.text = day
        val monthView = findViewById<TextView>(R.id.date1)
        monthView.text = month


        val data = intent.getStringExtra("content")
        val mimeType = "text/html"
        val encoding = "utf-8"
        // The content is inserted through %s without escaping, so any HTML tags in it are rendered
        // rather than shown as text.
        val htmlText =
            String.format("<html><body style='text-align:justify'> %s </body></Html>", data)



    val content = findViewById<WebView>(R.id.content)
        // No base URL is given, so images or links inside the content need absolute URLs to
        // resolve.
        content.loadDataWithBaseURL(null, htmlText, mimeType, encoding, null)
        // A transparent WebView background lets the layout's own background show behind the text.
        findViewById<WebView>(R.id.content).setBackgroundColor(Color.TRANSPARENT)
        findViewById<WebView>(R.id.content).settings.setDefaultFontSize(13);


        val back = findViewById<LinearLayout>(R.id.back)
        back.setOnClickListener {

            super.onBackPressed()
        }

    }

}
