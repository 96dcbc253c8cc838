/*
 * Shows the details of one referral taken from the launching intent's "name", "phone", "service"
 * and "referalId" extras, and marks its stage in a four-row status display. The "status" extra is
 * never shown as text; it only picks one of four branches. Each branch sets the status icon, fills
 * one row's background, turns that row's label white, and makes that row's marker the only visible
 * one of four. A status matching no label leaves the layout as inflated. The back row leaves the
 * screen through the activity's back handling.
 */
package com.raldevex.cybraum.royality.life

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class ReferalStatusDetails : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flags are set before the content view is inflated, so the layout is first
        // drawn fullscreen.
        this.window
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referal_status_details)
      var name = intent.getStringExtra("name")
        findViewById<TextView>(R.id.name).setText(name)
       // The match below is exact and case-sensitive, so "approved" or "Approved " (trailing
       // space) selects no branch and no row is highlighted.
       var status = intent.getStringExtra("status")
        var phone = intent.getStringExtra("phone")
        findViewById<TextView>(R.id.phone_no).setText(phone)

        var service = intent.getStringExtra("service")
        findViewById<TextView>(R.id.services_name).setText(service)
        var referalId = intent.getStringExtra("referalId")
        findViewById<TextView>(R.id.referal_no).setText(referalId)

        if (status.equals("Pending Approval"))
        {
            // Each label maps to a fixed row: Pending Approval to linr3, Approved to linr4, Under
            // Review to linr1 and Awaiting Response to linr2; the label texts follow the same
            // pairing.
            findViewById<ImageView>(R.id.img_sts).setBackgroundResource(R.drawable.tc_tickblue)
            findViewById<LinearLayout>(R.id.linr3).setBackground(applicationContext.resources.getDrawable(R.drawable.yellow))
            findViewById<TextView>(R.id.pending_txt).setTextColor(Color.parseColor("#ffffff"))
            // All four markers are set in every branch, so exactly one is visible whatever the XML
            // defaults are.
            findViewById<ImageView>(R.id.pendin_img).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.aprvd_img).visibility=View.GONE
            findViewById<ImageView>(R.id.await_img).visibility=View.GONE
            findViewById<ImageView>(R.id.under_img).visibility=View.GONE

        }
        else if (status.equals("Approved"))
        {
            // The green tick here and the blue tick in the pending branch tell the two apart at a
            // glance.
            findViewById<ImageView>(R.id.img_sts).setBackgroundResource(R.drawable.tc_tickgreen)
            findViewById<LinearLayout>(R.id.linr4).setBackground(applicationContext.resources.getDrawable(R.drawable.green))
            findViewById<TextView>(R.id.apprv_txt).setTextColor(Color.parseColor("#ffffff"))
            findViewById<ImageView>(R.id.pendin_img).visibility=View.GONE
            findViewById<ImageView>(R.id.aprvd_img).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.await_img).visibility=View.GONE
            findViewById<ImageView>(R.id.under_img).visibility=View.GONE

        }
        else if (status.equals("Under Review"))
        {
            // Under Review and Awaiting Response use two different info-outline icons; both
            // drawables must exist.
            findViewById<ImageView>(R.id.img_sts).setBackgroundResource(R.drawable.ic_info_outline_black_24dp_new)
            findViewById<LinearLayout>(R.id.linr1).setBackground(applicationContext.resources.getDrawable(R.drawable.echblue))
            findViewById<TextView>(R.id.under_txt).setTextColor(Color.parseColor("#ffffff"))
            findViewById<ImageView>(R.id.pendin_img).visibility=View.GONE
            findViewById<ImageView>(R.id.aprvd_img).visibility=View.GONE
            findViewById<ImageView>(R.id.await_img).visibility=View.GONE
            findViewById<ImageView>(R.id.under_img).visibility=View.VISIBLE

        }
        else if (status.equals("Awaiting Response"))
        {
            findViewById<ImageView>(R.id.img_sts).setBackgroundResource(R.drawable.ic_info_outline_black_24dp)
            findViewById<LinearLayout>(R.id.linr2).setBackground(applicationContext.resources.getDrawable(R.drawable.blue))
            findViewById<TextView>(R.id.awaiting_txt).setTextColor(Color.parseColor("#ffffff"))
            findViewById<ImageView>(R.id.pendin_img).visibility=View.GONE
            findViewById<ImageView>(R.id.aprvd_img).visibility=View.GONE
            findViewById<ImageView>(R.id.await_img).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.under_img).visibility=View.GONE

        }
        // Calling super.onBackPressed() gives the same result as the system back key, closing this
        // screen and returning to the caller.
        findViewById<LinearLayout>(R.id.back). setOnClickListener {
            super.onBackPressed()
        }



    }
}
