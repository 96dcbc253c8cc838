/*
 * Looks up a service row's name text and close control once, when the row is created, so
 * Service_Adapter's binding reuses them without searching again.
 */
package com.raldevex.cybraum.royality.life

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val service = view.findViewById<TextView>(R.id.status_)
    val linr_close = view.findViewById<LinearLayout>(R.id.linr_close)

}
