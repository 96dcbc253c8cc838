/*
 * Shows categories as collapsible rows, each holding a nested list of its services, and records
 * which services the user ticks. The outer adapter binds a row by reading the category from
 * mFilteredList and parsing its services JSON into allservicesubmodal items. It then hands those
 * items and the row position to a new Subservice_Adapter, and that position picks the matching
 * colour scheme at both levels. Ticked names and codes go into companion lists shared by every
 * nested adapter, and each bind reads them back to restore checks. In both adapters a "language"
 * preference sets text direction and which side the check drawable sits on.
 */
package com.raldevex.cybraum.royality.life.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout

import com.raldevex.cybraum.royality.life.R
import com.raldevex.cybraum.royality.life.model.allservicemodal
import com.raldevex.cybraum.royality.life.model.allservicesubmodal

import java.util.ArrayList

import org.json.JSONArray

/**
 * Lists categories, each with a nested list of services parsed from its JSON `services` string. The
 * list can be filtered by category name.
 */
class ReferalServiceRecyclerAdapter(internal var context: Context, private val Category_list: ArrayList<allservicemodal>) :
    RecyclerView.Adapter<ReferalServiceRecyclerAdapter.ViewHolder>(), Filterable {

    /**
     * Starts as the very same list object as Category_list, not a copy, and is replaced only in
     * publishResults; binding and getItemCount both read this list.
     */
    var mFilteredList: ArrayList<allservicemodal>
    init {
        mFilteredList = Category_list
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so layout params resolve.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.servicecategoryitem, viewGroup, false)
        return ViewHolder(view)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Together the six blocks pick one background by position % 6, so colours repeat every six
        // rows: position 7 gives 7 % 6 = 1, the red box.
        when (position % 6) {
            0 ->
                holder.linr_box.setBackgroundResource(R.drawable.darkgreenbox)
        }
        when (position % 6) {
            1 ->
                holder.linr_box.setBackgroundResource(R.drawable.redbox)
        }
        when (position % 6) {
            2 ->
                holder.linr_box.setBackgroundResource(R.drawable.bluebox)
        }
        when (position % 6) {
            3 ->
                holder.linr_box.setBackgroundResource(R.drawable.yellowbox)
        }
        when (position % 6) {
            4 ->
                holder.linr_box.setBackgroundResource(R.drawable.greenbox)
        }
        when (position % 6) {
            5 ->
                holder.linr_box.setBackgroundResource(R.drawable.violetbox)
        }
        // A fresh list per bind, so each nested adapter owns only its own category's items.
        val service = ArrayList<allservicesubmodal>()
        service.clear()
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.reverseLayout = true
        mLayoutManager.stackFromEnd = true
        holder.setIsRecyclable(true)
        holder.check_box.setText(mFilteredList.get(position).category)
        val services = mFilteredList.get(position).services
        // Throws JSONException if services is not a JSON array or an element lacks serviceCode,
        // service or points; for example, [{"serviceCode":"A1","service":"Wash","points":"10"}]
        // yields one item.
        val jsonArray = JSONArray(services)
        val size = jsonArray.length()
        for (i in 0 until size) {
            val item = jsonArray.getJSONObject(i)
            val serviceCode = item.getString("serviceCode")
            val serviceName = item.getString("service")

            val points = item.getString("points")
            service.add(allservicesubmodal(serviceCode, serviceName, points))
        }

        // The nested adapter gets this row's position in the filtered list, so after filtering, a
        // category's colours follow its new position.
        holder.recycler.setLayoutManager(LinearLayoutManager(context))
        holder.recycler.setAdapter(Subservice_Adapter(service, context,position))
        holder.check_box.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
        // A reused holder starts collapsed, like a new one.
        holder.check_box.setChecked(false)
        holder.recycler.setVisibility(View.GONE)
        // Checked state and visibility flip together, so checked means expanded; nothing stores
        // it, so any rebind collapses the row again.
        holder.check_box.setOnClickListener {
            if (holder.check_box.isChecked()) {
                holder.recycler.setVisibility(View.GONE)
                holder.check_box.setChecked(false)
            } else {
                holder.recycler.setVisibility(View.VISIBLE)
                holder.check_box.setChecked(true)
            }
        }
        // Read on every bind; any value other than "english", including a missing key (null),
        // takes the right-to-left branch.
        val pref = context.getSharedPreferences("MyPref", MODE_PRIVATE)
        val language = pref.getString("language", null)

        if (language == "english") {
            holder.check_box.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
            // setCompoundDrawables uses the drawable's own bounds, so setBounds must come first or
            // the icon has zero size; here it is 60 by 60 pixels on the right.
            val selectedImage = context.getResources().getDrawable(R.drawable.checked_white)
            selectedImage.setBounds(0, 0, 60, 60)
            holder.check_box.setCompoundDrawables(null, null, selectedImage, null)

        } else {
            // Right-to-left text with the icon in the left slot; setTextSize(float) takes scaled
            // pixels, so 24 is 24sp.
            holder.check_box.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
            val selectedImage = context.getResources().getDrawable(R.drawable.checked_white)
            selectedImage.setBounds(
                0,
                0,
                60,
                60
            ) //left top right bottom
            holder.check_box.setCompoundDrawables(selectedImage, null, null, null)
            holder.check_box.setTextSize(24.0f)

        }
    }

    /**
     * Counts the filtered list, so after a filter only matching categories are laid out.
     */
    override fun getItemCount(): Int {
        return mFilteredList.size
    }

    /**
     * Each call builds a new Filter object around the same Category_list and mFilteredList.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query restores the full list. Otherwise rows are kept whose category
             * contains the query as a substring, ignoring case. Runs off the main thread, so the
             * shown list is only swapped in publishResults.
             */
            protected override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val newList: ArrayList<allservicemodal>
                if (charString.length == 0) {
                    newList = Category_list
                } else {
                    val filteredList = ArrayList<allservicemodal>()
                    for (item in Category_list) {
                        // Both sides are lowercased in the default locale, so "car" matches "Car
                        // Wash" and "Scar".
                        if (item.category.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item)
                        }
                    }
                    newList = filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = newList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // performFiltering always stores an ArrayList in values, so this cast holds;
                // notifyDataSetChanged rebinds every row, which also collapses expanded ones.
                mFilteredList = filterResults.values as ArrayList<allservicemodal>
                notifyDataSetChanged()
            }
        }
    }



    /**
     * Looks up the nested list, the header text and the box that takes the cycling background.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var recycler: RecyclerView = view.findViewById(R.id.recycler)
        internal var check_box: CheckedTextView = view.findViewById(R.id.check_box)
        val linr_box: LinearLayout = view.findViewById(R.id.linr_box)
    }

    /**
     * Shows one category's services; parentposition only picks colours, and the selection lives in
     * the shared companion lists.
     */
    class Subservice_Adapter(val items : ArrayList<allservicesubmodal>, private val context: Context, val parentposition: Int) : RecyclerView.Adapter<Subservice_Adapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.subcatitem, parent, false)
            return ViewHolder(view)
        }
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {


            // Same mod-6 cycle as the outer rows, but with plain colours for an unselected item;
            // for parentposition 8, 8 % 6 = 2 gives blue.
            when(parentposition%6)
            {
                0 ->holder.linr_subbox.setBackgroundResource(R.color.green)

            }

            when(parentposition%6)
            {
                1 ->holder.linr_subbox.setBackgroundResource(R.color.red)

            }

            when(parentposition%6)
            {
                2 ->holder.linr_subbox.setBackgroundResource(R.color.blue)

            }

            when(parentposition%6)
            {
                3 ->holder.linr_subbox.setBackgroundResource(R.color.yellow)

            }

            when(parentposition%6)
            {
                4 ->holder.linr_subbox.setBackgroundResource(R.color.lightgreen)

            }

            when(parentposition%6)
            {
                5 ->holder.linr_subbox.setBackgroundResource(R.color.violet)

            }




            // Same language rule as the outer rows, but with the check-button drawable.
            val pref = context.getSharedPreferences("MyPref", MODE_PRIVATE)
            val language = pref.getString("language", null)

            if (language == "english") {
                holder.check_box1.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
                val selectedImage = context.getResources().getDrawable(R.drawable.check_btn_check_holo_light)
                selectedImage.setBounds(0, 0, 60, 60)
                holder.check_box1.setCompoundDrawables(null, null, selectedImage, null)

            } else {
                holder.check_box1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
                val selectedImage = context.getResources().getDrawable(R.drawable.check_btn_check_holo_light)
                selectedImage.setBounds(0, 0, 60, 60) //left top right bottom
                holder.check_box1.setCompoundDrawables(selectedImage, null, null, null)
                holder.check_box1.setTextSize(24.0f)

            }

            // Marks this holder not recyclable, so the RecyclerView does not reuse its views for
            // other positions; each row keeps its own.
            holder.setIsRecyclable(false)

            holder.check_box1.setText(items.get(position).service)
            holder.check_box1.setOnClickListener {
                // Unchecking removes the first matching name and the code at its index. Checking
                // adds both, so the two lists change together.
                if (holder.check_box1.isChecked()) {
                    val index = service_names.indexOf(items.get(position).service)
                    if (index >= 0) {
                        service_names.removeAt(index)
                        serviceCode.removeAt(index)
                    }
                    holder.check_box1.setChecked(false)
                    println("####################################" + parentposition)
                    // Restores the unselected colour for this category, replacing light_blue.
                    when(parentposition%6)
                    {
                        0 ->holder.linr_subbox.setBackgroundResource(R.color.green)
                    }


                    when(parentposition%6)
                    {
                        1 ->holder.linr_subbox.setBackgroundResource(R.color.red)
                    }


                    when(parentposition%6)
                    {
                        2 ->holder.linr_subbox.setBackgroundResource(R.color.blue)
                    }


                    when(parentposition%6)
                    {
                        3 ->holder.linr_subbox.setBackgroundResource(R.color.yellow)
                    }


                    when(parentposition%6)
                    {
                        4 ->holder.linr_subbox.setBackgroundResource(R.color.lightgreen)
                    }


                    when(parentposition%6)
                    {
                        5 ->holder.linr_subbox.setBackgroundResource(R.color.violet)
                    }



                } else {
                    // No duplicate check; because lookup is by name, a name that also appears in
                    // another category shows as checked there on its next bind.
                    service_names.add(items.get(position).service)
                    serviceCode.add(items.get(position).serviceCode)
                    holder.check_box1.setChecked(true)

                    println("####################################"+ service_names)
                }

                notifyDataSetChanged()
            }


            // On each bind, a name found in the shared list marks the row checked and light blue;
            // all six branches set the same colour, so the category does not matter here.
            if(service_names.contains(items.get(position).service))
            {
                holder.check_box1.setChecked(true)
                println("####################################1"+ items.get(position).service)
                   when(parentposition%6)
                    {
                        0 ->holder.linr_subbox.setBackgroundResource(R.color.light_blue)
                    }


                when(parentposition%6)
                {
                    1 ->holder.linr_subbox.setBackgroundResource(R.color.light_blue)
                }


                when(parentposition%6)
                {
                    2 ->holder.linr_subbox.setBackgroundResource(R.color.light_blue)
                }


                when(parentposition%6)
                {
                    3 ->holder.linr_subbox.setBackgroundResource(R.color.light_blue)
                }


                when(parentposition%6)
                {
                    4 ->holder.linr_subbox.setBackgroundResource(R.color.light_blue)
                }


                when(parentposition%6)
                {
                    5 ->holder.linr_subbox.setBackgroundResource(R.color.light_blue)
                }
            }


        }
        /**
         * Matches the parsed services for this one category.
         */
        override fun getItemCount(): Int {
            return items.size
        }
        /**
         * Holds the service's check text and the box that takes the colour.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val check_box1: CheckedTextView = view.findViewById(R.id.check_box1)
            val linr_subbox = view.findViewById<LinearLayout>(R.id.linr_subbox)
        }

        // Selected services, shared by all sub-adapters
        companion object service_list {
            /**
             * Names and codes are added and removed in pairs. They live in a companion object, so
             * they last as long as the process and are shared by every Subservice_Adapter.
             */
            val service_names: ArrayList<String> = arrayListOf()
            val serviceCode: ArrayList<String> = arrayListOf()
        }
    }

}
