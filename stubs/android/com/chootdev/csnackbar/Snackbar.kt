// Stand-in for the csnackbar library, which is not served: hands each message on to the design
// library's Snackbar, in the colour and for the duration given.
package com.chootdev.csnackbar

import android.app.Activity
import android.view.View

enum class Type { CUSTOM }

enum class Duration(val length: Int) { LONG(android.support.design.widget.Snackbar.LENGTH_LONG) }

object Snackbar {
    private var activity: Activity? = null
    private var color = 0
    private var message = ""
    private var duration = Duration.LONG

    fun with(activity: Activity, view: View?) {
        this.activity = activity
    }

    fun type(type: Type, color: Int) {
        this.color = color
    }

    fun message(message: String) {
        this.message = message
    }

    fun duration(duration: Duration) {
        this.duration = duration
    }

    fun show() {
        val snackbar = android.support.design.widget.Snackbar.make(
            activity!!.findViewById(android.R.id.content), message, duration.length)
        snackbar.view.setBackgroundColor(color)
        snackbar.show()
    }
}
