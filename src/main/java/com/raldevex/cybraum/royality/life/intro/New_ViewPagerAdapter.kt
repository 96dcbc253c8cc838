/*
 * Feeds intro pages to a ViewPager by inflating a layout per position, filling it from an
 * Intromodal and loading its image with Glide while a loader spins. The inflated view doubles as
 * the page key, so instantiateItem, isViewFromObject and destroyItem all act on that same object.
 */
package com.raldevex.cybraum.royality.life.intro

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.raldevex.cybraum.royality.life.R
import com.tuyenmonkey.mkloader.MKLoader

class New_ViewPagerAdapter(internal var context: Context, internal var pages: List<Intromodal>) : PagerAdapter() {

    override fun getCount(): Int {
        return pages.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Builds the page at position, attaches it to the container and returns the view as the key
     * the pager hands back later.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated unattached because addView below attaches it, and attaching it here
        // as well would break that call.
        val view = inflater.inflate(R.layout.new_viewpager_item, container, false)
        val imageView = view.findViewById<ImageView>(R.id.image)
        var text = view.findViewById<TextView>(R.id.text)
        var title = view.findViewById<TextView>(R.id.title)
        val mKLoader = view.findViewById<MKLoader>(R.id.mProgress)

        // Prints the parsed image URI to standard output between divider lines, and the Uri is
        // used only for this log.
        println("#################################################################################")
        println("URI in PAGE ADAPTER : "+Uri.parse(pages[position].image))
        println("#################################################################################")

        mKLoader.visibility = View.VISIBLE
        text.text = pages[position].content
        title.text = pages[position].title
        // The loader is hidden once the image has loaded or failed
        Glide.with(context)
            .load(pages[position].image)
            .listener(object : RequestListener<Drawable> {

                // Returning false leaves Glide to handle the failure in its usual way.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    mKLoader.visibility = View.GONE
                    return false
                }

                // Returning false lets Glide still set the drawable into imageView, whereas
                // returning true would leave the image empty.
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    mKLoader.visibility = View.GONE
                    return false
                }
            })
            .into(imageView)

        container.addView(view)
        return view
    }

    /**
     * Removes the view that instantiateItem returned as this position's key.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
