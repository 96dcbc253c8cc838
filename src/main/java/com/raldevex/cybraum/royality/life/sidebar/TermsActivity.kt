/*
 * Displays the terms page full screen in a WebView and hides a progress loader once the page has
 * loaded. Tapping the back bar returns to the previous screen.
 */
package com.raldevex.cybraum.royality.life.sidebar

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.raldevex.cybraum.royality.life.R
import com.tuyenmonkey.mkloader.MKLoader

class TermsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full screen is requested on the window before the content view is set, so the layout is
        // inflated without the status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_terms)
        findViewById<LinearLayout>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                super@TermsActivity.onBackPressed()
            }

        })
        findViewById<MKLoader>(R.id.progress_loader).setVisibility(View.VISIBLE)


        // Registering the client first puts the finish callback in place before loading starts and
        // keeps followed links inside the WebView. If onPageFinished runs more than once, it only
        // hides the loader again.
        findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                findViewById<MKLoader>(R.id.progress_loader).setVisibility(View.GONE)
            }
        })
        findViewById<WebView>(R.id.webView).loadUrl("https://app.portal.example/v2/api/terms")
    }
}
