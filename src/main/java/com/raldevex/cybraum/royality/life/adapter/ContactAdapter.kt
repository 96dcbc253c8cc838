package com.raldevex.cybraum.royality.life.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.raldevex.cybraum.royality.life.R
import com.raldevex.cybraum.royality.life.model.ContactDataItem

class ContactAdapter(internal var mCtx: Context, var contactList: List<ContactDataItem>) : RecyclerView.Adapter<ContactAdapter.ViewHolder>() {
    internal var row_index: Int = 0
    internal val checked = HashSet<String?>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(mCtx)
        val view = inflater.inflate(R.layout.refamanageitem, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contactList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name_.text = contactList[position].name
        val contactId = contactList[position].contactId

        // Each contact's check is kept by its id, so a reused row shows its own contact's state.
        holder.check_box?.setOnCheckedChangeListener(null)
        holder.check_box?.isChecked = checked.contains(contactId)
        holder.check_box?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isChecked) {
                checked.add(contactId)
            } else {
                checked.remove(contactId)
            }
        }

        // Tapping the row toggles the checkbox and remembers the selected row
        holder.itemView.setOnClickListener {
            holder.check_box?.performClick()

            row_index = position
            notifyDataSetChanged()

        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tick: ImageView? = null
        var name_: TextView
        var check_box: CheckBox?

        init {
            name_ = itemView.findViewById(R.id.name1)
            check_box = itemView.findViewById(R.id.check_box)
        }
    }
}
