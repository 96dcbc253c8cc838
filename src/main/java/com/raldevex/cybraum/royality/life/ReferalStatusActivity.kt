/*
 * Shows the user's referral statuses: a loader appears first, then data from StatusViewModel's
 * LiveData either fills the recycler or, when empty, reveals the status text. The status and
 * loader views are also kept in companion fields with getters and setters, and onDestroy releases
 * them.
 */
package com.raldevex.cybraum.royality.life

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.raldevex.cybraum.royality.life.adapter.ReferalStatusAdapter
import com.raldevex.cybraum.royality.life.model.DataItemresp
import com.raldevex.cybraum.royality.life.viewmodel.StatusViewModel
import com.tuyenmonkey.mkloader.MKLoader

import io.reactivex.disposables.Disposable

class ReferalStatusActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        // Set before super.onCreate and setContentView so the window opens fullscreen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referal_status)



        // The views are kept in the companion so the getters and setters below can reach them
        // outside this instance, until this screen is destroyed.
        status_ = findViewById(R.id.status)
        progress_loader_ = findViewById(R.id.progress_loader)

        // Until the first data arrives, the message is hidden and the loader shown.
        status_?.visibility = View.GONE
        progress_loader_?.visibility = View.VISIBLE

        val logout_ = findViewById<LinearLayout>(R.id.logout_)
        logout_.setOnClickListener {

            onBackPressed()
        }

        // The model is scoped to this activity, and observing with this as owner limits callbacks
        // to while the screen is active.
        val model = ViewModelProviders.of(this).get(StatusViewModel::class.java)
        // The object implements both Rx and LiveData observer interfaces; observe takes it as the
        // LiveData Observer, so onChanged receives the updates.
        model.getStatuses().observe(this, object :
            io.reactivex.Observer<List<DataItemresp>>, Observer<List<DataItemresp>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: List<DataItemresp>) {
            }

            override fun onError(e: Throwable) {
                findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE
                findViewById<TextView>(R.id.status).visibility = View.VISIBLE
            }

            override fun onComplete() {
            }

            override fun onChanged(t: List<DataItemresp>?) {
                findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE

                // Throws if the LiveData posts null.
                if(!t!!.isEmpty()){


                    status_?.visibility = View.GONE
                    progress_loader_?.visibility = View.GONE
                    val rc = findViewById<RecyclerView>(R.id.recycler_status)
                    rc.layoutManager = LinearLayoutManager(this@ReferalStatusActivity)
                    // Each change builds a new adapter over the whole list.
                    rc.adapter = ReferalStatusAdapter(this@ReferalStatusActivity, t)
                }else{
                    findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE
                    findViewById<TextView>(R.id.status).visibility = View.VISIBLE

                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the companion only if it still holds this instance's view, so views stored by a
        // newer instance of this screen are kept.
        if (status_ === findViewById<TextView>(R.id.status)) {
            status_ = null
            progress_loader_ = null
        }
    }

    companion object {

        /**
         * Static references to views, set in onCreate and released in onDestroy.
         */
        private var progress_loader_: MKLoader? = null
        private var status_ : TextView? = null

        fun getStatus_() : TextView? {
            return status_
    }

       fun setStatus_(s_: TextView?) {
           status_ = s_
    }
        fun getProgress_loader_() : MKLoader? {
            return progress_loader_
        }

        fun setProgress_loader_(p_: MKLoader?) {
            progress_loader_ = p_
        }

    }

}
