package com.raldevex.cybraum.royality.life.adapter

import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.raldevex.cybraum.royality.life.R
import com.raldevex.cybraum.royality.life.ReferalStatusActivity
import com.raldevex.cybraum.royality.life.ReferalStatusDetails
import com.raldevex.cybraum.royality.life.model.DataItemresp
import com.tapadoo.alerter.Alerter

/**
 * Rows for referral statuses; mCtx is the activity used to inflate rows, resolve colours, show
 * alerts and start the details screen.
 */
class ReferalStatusAdapter(internal var mCtx: ReferalStatusActivity, var contactList: List<DataItemresp>?) : RecyclerView.Adapter<ReferalStatusAdapter.ViewHolder>() {
    internal var row_index: Int = 0
    var res: Resources

    var drawable:Drawable

    init {
        res = mCtx.resources
        drawable=res.getDrawable(R.drawable.baseline_highlight_off_black_18dp)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferalStatusAdapter.ViewHolder {
        val view = LayoutInflater.from(mCtx).inflate(R.layout.statusitem, parent, false)

        // DrawableCompat.wrap lets setTint work on older API levels; this tints the highlight-off
        // icon red.
        drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(drawable, mCtx.resources.getColor(R.color.red))

        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        // contactList must be non-null before the RecyclerView asks for a count, or this throws.
        return contactList!!.size
    }

    override fun onBindViewHolder(holder: ReferalStatusAdapter.ViewHolder, position: Int) {

        holder.status_.setText(contactList!![position].status)
        holder.name_.setText(contactList!![position].name)
        holder.date.setText(contactList!![position].date)

        // Pick the status icon for the referral
        if (contactList!![position].status.equals("Pending Approval")) {
            // Statuses are matched exactly and case-sensitively; a status other than these five
            // sets no icon here.
            holder.tick.setBackgroundResource(R.drawable.tc_tickblue)
        }else if (contactList!![position].status.equals("Denied")) {
            holder.tick.setBackgroundResource(R.drawable.baseline_highlight_off_black_18dp)
            // Only the Denied branch sets a colour filter; MULTIPLY with red shifts the icon
            // toward red.
            holder.tick.setColorFilter(ContextCompat.getColor(mCtx, R.color.red), android.graphics.PorterDuff.Mode.MULTIPLY);
        }else if (contactList!![position].status.equals("Approved")) {
            holder.tick.setBackgroundResource(R.drawable.tc_tickgreen)
        }else if (contactList!![position].status.equals("Under Review")) {
            holder.tick.setBackgroundResource(R.drawable.ic_info_outline_black_24dp_new)
        }else if (contactList!![position].status.equals("Awaiting Response")) {
            holder.tick.setBackgroundResource(R.drawable.ic_info_outline_black_24dp)
        }


        holder.linearlayout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Denied referrals show an orange alert and never open the details screen.
                if (contactList!![position].status.equals("Denied")){
                    Alerter.create( mCtx)
                            .setTitle("Referred contact is not applicable")
                            .setBackgroundColorRes(R.color.orange)
                            .show()
                }else{
                    val intent = Intent(mCtx, ReferalStatusDetails::class.java)
                    // These extra keys must match the keys ReferalStatusDetails reads; the values
                    // come from the row at the bound position.
                    intent.putExtra("name", contactList!![position].name)
                    intent.putExtra("status", contactList!![position].status)
                    intent.putExtra("phone", contactList!![position].phone)
                    intent.putExtra("service", contactList!![position].service)
                    intent.putExtra("referalId", contactList!![position].referalId)
                    mCtx.startActivity(intent)

                }

            }
        })

    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder; each cast throws if statusitem lacks the id or uses
         * another view type.
         */
        val status_ = view.findViewById(R.id.status_) as TextView
        val name_ = view.findViewById(R.id.name_) as TextView
        val date = view.findViewById(R.id.date) as TextView
        val tick = view.findViewById(R.id.tick) as ImageView

        val linearlayout = view.findViewById(R.id.linearlayout) as LinearLayout

    }
}
