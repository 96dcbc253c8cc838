/*
 * Shows the referral code passed in the launching Intent under "referralCode" and lets the user
 * share it as plain text through the system chooser.
 */
package com.raldevex.cybraum.royality.life.sidebar

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.raldevex.cybraum.royality.life.R

class RefereAfriend : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.referafriend)
        // If the extra is missing, getStringExtra returns null and the text field stays empty.
        findViewById<TextView>(R.id.textView4).setText(getIntent().getStringExtra("referralCode"))


        findViewById<LinearLayout>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                super@RefereAfriend.onBackPressed()
            }
        })
        findViewById<Button>(R.id.reset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var sendIntent: Intent = Intent()
                sendIntent.setAction(Intent.ACTION_SEND)
                sendIntent.setType("text/plain")
                sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("referralCode"))
                // createChooser, titled "Share", asks the user to pick a target app each time. The
                // text sent is the same extra shown above, read again from the Intent.
                startActivity(Intent.createChooser(sendIntent, "Share"))
            }
        })
    }
}
