package com.raldevex.cybraum.royality.life.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.raldevex.cybraum.royality.life.R
import com.raldevex.cybraum.royality.life.model.NotificationDataItem
import com.raldevex.cybraum.royality.life.sidebar.NotificationActivity

class NotificationAdapter(internal var mCtx: NotificationActivity, var notificationList: List<NotificationDataItem>?) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(mCtx)
        val view = inflater.inflate(R.layout.notification_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notificationList!!.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.title.text = notificationList!![position].title
        holder.message.text = notificationList!![position].message
        holder.days.text = notificationList!![position].time

        // Read notifications show the grey bell, unread ones the blue bell
        if (notificationList!![position].status == "read") {
            holder.bluebell.visibility = View.GONE
            holder.greybell.visibility = View.VISIBLE
        } else {
            holder.bluebell.visibility = View.VISIBLE
            holder.greybell.visibility = View.GONE
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById<TextView>(R.id.first_txt)
        val message = view.findViewById<TextView>(R.id.second_txt)
        val days = view.findViewById<TextView>(R.id.days)
        val bluebell = view.findViewById<ImageView>(R.id.bluebell)
        val greybell = view.findViewById<ImageView>(R.id.greenbell)
    }
}
