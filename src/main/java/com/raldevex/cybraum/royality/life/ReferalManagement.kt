/*
 * Shows a full-screen contact list that narrows as the user types, plus a button that opens
 * ReferalManagemnetServices. The first list from ContactViewModel.getContact() hides the loader
 * and attaches a ContactAdapter built on viewModel.oldFilteredPosts. Each later search runs
 * viewModel.search, refills that same list from filteredPosts and sends a DiffUtil result to the
 * adapter. All Rx subscriptions share one CompositeDisposable, which is disposed in onDestroy.
 */
package com.raldevex.cybraum.royality.life

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.util.DiffUtil
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText

import com.jakewharton.rxbinding2.widget.RxTextView
import com.raldevex.cybraum.royality.life.adapter.ContactAdapter
import com.raldevex.cybraum.royality.life.callback.PostsDiffUtilCallback
import com.raldevex.cybraum.royality.life.inter.ContactInterface
import com.raldevex.cybraum.royality.life.model.ContactDataItem
import com.raldevex.cybraum.royality.life.utils.APIClient
import com.raldevex.cybraum.royality.life.viewmodel.ContactViewModel
import com.tuyenmonkey.mkloader.MKLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ReferalManagement : AppCompatActivity() {

    lateinit var contactInterface: ContactInterface

    /**
     * Holds the text-change subscription and every per-search subscription; after it is disposed,
     * anything added to it is disposed at once.
     */
    val disposable = CompositeDisposable()

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView so the window is already full-screen when
        // the layout is inflated.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referal_management)


        contactInterface = APIClient.getClient().create(ContactInterface::class.java)

        val progress_loader = findViewById<MKLoader>(R.id.progress_loader)

        // Stays visible until the first contact list reaches onChanged.
        progress_loader.setVisibility(View.VISIBLE)

        val selectBtn = findViewById<Button>(R.id.next_)

        selectBtn.setOnClickListener {

            val intent = Intent(applicationContext, ReferalManagemnetServices::class.java)
            startActivity(intent)
        }

        val viewModel = ViewModelProviders.of(this).get(ContactViewModel::class.java)

        val search_edt = findViewById<EditText>(R.id.search_edt)

        // Search on each text change after a short pause, then apply the filtered diff to the list
        val editTextStream = RxTextView.textChanges(search_edt)
        // With the 200 ms debounce, typing "abc" quickly starts one search for "abc" rather than
        // three.
        val searchDisposable = editTextStream.debounce(200, TimeUnit.MILLISECONDS)
            .subscribe { charSequence ->
                val searchSubscription = viewModel.search(charSequence.toString())
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // If oldFilteredPosts is null, the search result is dropped and the list
                        // stays as it was.
                        viewModel.oldFilteredPosts?.let {
                            // The diff is taken while oldFilteredPosts still holds the previous
                            // rows; clearing it first would compare an empty list with the new
                            // one.
                            val result =
                                DiffUtil.calculateDiff(
                                    PostsDiffUtilCallback(
                                        viewModel.oldFilteredPosts,
                                        viewModel.filteredPosts
                                    )
                                )
                            // The list is refilled in place, so the list given to ContactAdapter
                            // in onChanged matches the diff dispatched below.
                            it.clear()
                            it.addAll(viewModel.filteredPosts)

                            val recyclerView = findViewById<RecyclerView>(R.id.recycler_manage)
                            val recyclerViewAdapter =
                                (recyclerView.adapter as ContactAdapter)
                            result.dispatchUpdatesTo(recyclerViewAdapter)
                        }
                    }
                // Each search subscription joins the same CompositeDisposable so they are all
                // disposed together when the screen is destroyed.
                searchSubscription.addTo(disposable)
            }
        searchDisposable.addTo(disposable)

        val postObserver =
            object : Observer<List<ContactDataItem>>, io.reactivex.Observer<List<ContactDataItem>> {
                // Runs on each LiveData emission and ignores t. Every call hides the loader and
                // installs a new LinearLayoutManager and ContactAdapter bound to
                // viewModel.oldFilteredPosts.
                override fun onChanged(t: List<ContactDataItem>?) {

                    val progress_loader = findViewById<MKLoader>(R.id.progress_loader)
                    progress_loader.setVisibility(View.GONE)

                    var recyclerView = findViewById<RecyclerView>(R.id.recycler_manage)
                    recyclerView.layoutManager = LinearLayoutManager(this@ReferalManagement)

                    recyclerView.adapter = ContactAdapter(
                        this@ReferalManagement,
                        viewModel.oldFilteredPosts
                    )


                }

                override fun onNext(t: List<ContactDataItem>) {

                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }
            };
        // Using the activity as the lifecycle owner means emissions are only delivered while it is
        // active.
        viewModel.getContact().observe(this, postObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the debounce stream and any searches still running, so none of them touches the
        // views after the activity is gone.
        disposable.dispose()
    }
}
