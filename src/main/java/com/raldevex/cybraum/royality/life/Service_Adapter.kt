/*
 * Lists service names as rows, each with a close control that deletes that row. Binding points the
 * companion lists at the constructor's lists, so a removal edits the caller's lists in place and
 * any code reading service_names or servcode_list sees the same data. getItemCount reads items,
 * the same list, so the count drops with each removal.
 */
package com.raldevex.cybraum.royality.life

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import java.util.ArrayList

class Service_Adapter(val items : ArrayList<String>, val codes: ArrayList<String>) : RecyclerView.Adapter<ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.service_submit_adapter,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The assignments share references and copy nothing, so the companion lists and the
        // constructor lists are the same objects.
        service_names=items
        servcode_list=codes

        // codes must be at least as long as items, or a close click on a later row goes out of
        // bounds.
        holder.service.text = service_names[position]

        holder.linr_close.setOnClickListener {
            // remove(value) drops the first equal entry, so with duplicate names like
            // ["A","B","A"] closing row 2 removes index 0. Rebinding after notifyDataSetChanged
            // refreshes the position each listener captured.
            service_names.remove(service_names[position])
            servcode_list.remove(servcode_list[position])
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }


    companion object {
        var service_names: ArrayList<String> =
            ArrayList()
        var servcode_list: ArrayList<String> = ArrayList()
    }



}
