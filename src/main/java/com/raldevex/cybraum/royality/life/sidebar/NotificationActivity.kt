/*
 * Shows the user's notifications, which a NotificationViewModel supplies as LiveData, and keeps a
 * loader visible until the first emission arrives. A non-empty list goes into a RecyclerView
 * through a NotificationAdapter. An empty list, or an error delivered on the RxJava side of the
 * observer, hides the loader and shows the status text instead. The status and loader views are
 * also stored in the companion object, and onDestroy clears them only while they still belong to
 * this instance.
 */
package com.raldevex.cybraum.royality.life.sidebar

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.raldevex.cybraum.royality.life.R
import com.raldevex.cybraum.royality.life.adapter.NotificationAdapter
import com.raldevex.cybraum.royality.life.inter.ChangeInterface
import com.raldevex.cybraum.royality.life.model.NotificationDataItem
import com.raldevex.cybraum.royality.life.viewmodel.NotificationViewModel
import com.tuyenmonkey.mkloader.MKLoader

import io.reactivex.disposables.Disposable

class NotificationActivity : AppCompatActivity() {
    /**
     * Shared by every instance; each onCreate overwrites both references with the views of the
     * newest screen, and its onDestroy lets them go.
     */
    companion object {
        var status_: TextView? = null
        var progress_loader_: MKLoader? = null
    }

    lateinit var changepwdInterface: ChangeInterface
    private val SPLASH_DISPLAY_LENGTH = 1000
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notification_details)
        // Each new instance writes its own views into the shared fields and replaces whatever an
        // earlier instance stored there.
        status_ = findViewById<TextView>(R.id.status)
        progress_loader_ = findViewById<MKLoader>(R.id.progress_loader);
        findViewById<TextView>(R.id.status).setVisibility(View.GONE)
        findViewById<MKLoader>(R.id.progress_loader).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                super@NotificationActivity.onBackPressed()
            }

        })



        // ViewModelProviders keeps the same NotificationViewModel across configuration changes.
        // Observing with this activity as owner stops delivery once the activity is destroyed.
        val NotificationVm = ViewModelProviders.of(this).get(NotificationViewModel::class.java)
        NotificationVm.getNotifications().observe(this, object : Observer<List<NotificationDataItem>>, io.reactivex.Observer<List<NotificationDataItem>> {
            // LiveData calls this on each emission, and t!! throws if the value is null. Each
            // non-empty emission gets a new adapter, so the shown list is replaced rather than
            // merged.
            override fun onChanged(t: List<NotificationDataItem>?) {
                if (t!!.size > 0) {
                    findViewById<TextView>(R.id.status).setVisibility(View.GONE)
                    findViewById<MKLoader>(R.id.progress_loader).setVisibility(View.GONE)

                    findViewById<RecyclerView>(R.id.recycler_notification).layoutManager = LinearLayoutManager(this@NotificationActivity)
                    findViewById<RecyclerView>(R.id.recycler_notification).adapter = NotificationAdapter(this@NotificationActivity, t);

                } else {
                    findViewById<MKLoader>(R.id.progress_loader).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.status).setVisibility(View.VISIBLE)
                }
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: List<NotificationDataItem>) {
            }

            // This is reached only through the RxJava Observer interface. It shows the same
            // empty-state text as an empty list.
            override fun onError(e: Throwable) {
                findViewById<MKLoader>(R.id.progress_loader).setVisibility(View.GONE)
                findViewById<TextView>(R.id.status).setVisibility(View.VISIBLE)
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is an identity check. If a newer instance has already overwritten the shared
        // fields, they are left alone so that its views stay reachable.
        if (status_ === findViewById<TextView>(R.id.status)) {
            status_ = null
            progress_loader_ = null
        }
    }
}
