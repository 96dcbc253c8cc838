/*
 * Binds a list of referral records into rows of the statusitem layout, filling status, name and
 * date and picking an icon by exact status text. Tapping a row shows an orange Alerter banner for
 * "Denied" entries and otherwise opens ReferalStatusDetails with that record's name, status,
 * phone, service and referalId as extras. The ReferalStatusActivity passed in supplies the context
 * for inflation, resources, the banner and the launch.
 */
package com.raldevex.cybraum.royality.life.adapter

import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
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
 * statusList is read from the field on every bind and click, so a newly assigned list shows only
 * after the adapter is notified or rows rebind.
 */
class ReferalStatusAdapter(internal var mCtx: ReferalStatusActivity, var statusList: List<DataItemresp>?) : RecyclerView.Adapter<ReferalStatusAdapter.ViewHolder>() {
    internal var row_index: Int = 0
    var res: Resources

    var drawable:Drawable

    init {
        res = mCtx.resources
        drawable=res.getDrawable(R.drawable.baseline_highlight_off_black_18dp)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // while leaving it to the RecyclerView to attach the view.
        val view = LayoutInflater.from(mCtx).inflate(R.layout.statusitem, parent, false)

        drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(drawable, mCtx.resources.getColor(R.color.red))

        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        // statusList must be non-null before the RecyclerView asks for a count, or this throws.
        return statusList!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.status_.setText(statusList!![position].status)
        holder.name_.setText(statusList!![position].name)
        holder.date.setText(statusList!![position].date)

        // Pick the status icon for the referral
        if (statusList!![position].status.equals("Pending Approval")) {
            // Matching is exact and case-sensitive, so "approved" or any status outside these five
            // strings sets no background, and a recycled row then keeps the icon its previous item
            // set.
            holder.tick.setBackgroundResource(R.drawable.tc_tickblue)
        }else if (statusList!![position].status.equals("Denied")) {
            holder.tick.setBackgroundResource(R.drawable.baseline_highlight_off_black_18dp)
            holder.tick.setColorFilter(ContextCompat.getColor(mCtx, R.color.red), PorterDuff.Mode.MULTIPLY);
        }else if (statusList!![position].status.equals("Approved")) {
            holder.tick.setBackgroundResource(R.drawable.tc_tickgreen)
        }else if (statusList!![position].status.equals("Under Review")) {
            holder.tick.setBackgroundResource(R.drawable.ic_info_outline_black_24dp_new)
        }else if (statusList!![position].status.equals("Awaiting Response")) {
            holder.tick.setBackgroundResource(R.drawable.ic_info_outline_black_24dp)
        }


        // A new listener is set on every bind, replacing the holder's previous one, and it
        // captures the position passed to this bind.
        holder.linearlayout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // A denied referral never opens the details screen; the banner has only a title
                // and is shown over mCtx.
                if (statusList!![position].status.equals("Denied")){
                    Alerter.create( mCtx)
                            .setTitle("Referred contact is not applicable")
                            .setBackgroundColorRes(R.color.orange)
                            .show()
                }else{
                    // The extras are keyed by string literals, so any code that reads them must
                    // use the same spellings.
                    val intent = Intent(mCtx, ReferalStatusDetails::class.java)
                    intent.putExtra("name", statusList!![position].name)
                    intent.putExtra("status", statusList!![position].status)
                    intent.putExtra("phone", statusList!![position].phone)
                    intent.putExtra("service", statusList!![position].service)
                    intent.putExtra("referalId", statusList!![position].referalId)
                    mCtx.startActivity(intent)

                }

            }
        })

    }


    /**
     * Holds the five views that onBindViewHolder fills and that the click listener is attached to,
     * each looked up by id in the statusitem layout.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder.
         */
        val status_ = view.findViewById<TextView>(R.id.status_)
        val name_ = view.findViewById<TextView>(R.id.name_)
        val date = view.findViewById<TextView>(R.id.date)
        val tick = view.findViewById<ImageView>(R.id.tick)

        val linearlayout = view.findViewById<LinearLayout>(R.id.linearlayout)

    }
}
