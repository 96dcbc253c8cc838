// Stand-in for the Alerter library, which is not served for this support-library app: shows the
// title as a banner over the top of the activity, on the given background, for its duration.
package com.tapadoo.alerter

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class Alerter private constructor(private val activity: Activity) {
    private var title: CharSequence? = null
    private var duration = 3000L
    private var background = android.R.color.darker_gray

    fun setTitle(title: CharSequence?) = apply { this.title = title }

    fun setDuration(milliseconds: Long) = apply { duration = milliseconds }

    fun setBackgroundColorRes(colorRes: Int) = apply { background = colorRes }

    fun setBackgroundResource(resource: Int) = apply { background = resource }

    /**
     * Replaces the banner that is showing, as only one alert shows at a time.
     */
    fun show(): TextView {
        val decor = activity.window.decorView as ViewGroup
        decor.findViewWithTag<TextView>(TAG)?.let { decor.removeView(it) }
        val banner = TextView(activity)
        banner.tag = TAG
        banner.text = title
        banner.setTextColor(Color.WHITE)
        banner.setPadding(32, 64, 32, 32)
        banner.setBackgroundResource(background)
        decor.addView(banner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        banner.postDelayed({ decor.removeView(banner) }, duration)
        return banner
    }

    companion object {
        const val TAG = "alerter"

        @JvmStatic
        fun create(activity: Activity) = Alerter(activity)
    }
}
