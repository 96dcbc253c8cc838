package com.raldevex.cybraum.royality.life.viewmodel

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.provider.Settings
import android.util.Log

import com.facebook.FacebookSdk
import com.raldevex.cybraum.royality.life.LoginActivity
import com.raldevex.cybraum.royality.life.R
import com.raldevex.cybraum.royality.life.inter.ContactInterface
import com.raldevex.cybraum.royality.life.model.ContactDataItem
import com.raldevex.cybraum.royality.life.model.ReferalContactData
import com.raldevex.cybraum.royality.life.utils.APIClient
import com.tapadoo.alerter.Alerter

import io.reactivex.Completable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactViewModel : ViewModel() {
    private var contactList:MutableLiveData<List<ContactDataItem>>? = null
    private var contex: Context? = null
    var datas:List<ContactDataItem>? = null
    val filteredPosts: MutableList<ContactDataItem> = ArrayList()
    val oldFilteredPosts: MutableList<ContactDataItem> = ArrayList()


    /**
     * Requests contacts on every call until a response has filled datas; after that the LiveData
     * already built is returned without a new request.
     */
    public fun getContact():LiveData<List<ContactDataItem>>{
        if (datas==null){
            contactList = MutableLiveData<List<ContactDataItem>>()
            val sp = FacebookSdk.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
            val user_id = sp.getString("user_id", null)
            val android_id = Settings.Secure.getString(FacebookSdk.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID)

            Contactdata(user_id,android_id)
        }

        return contactList!!

    }

    private fun Contactdata(user_id:String?,android_id:String){
        val ci = APIClient.getClient()!!.create(ContactInterface::class.java)
        // A saved user_id is required here; `!!` throws when "MyPref" holds none.
        val call = ci.contactResources(user_id!!,android_id)
        call.enqueue(object : Callback<ReferalContactData> {
            override fun onResponse(call: Call<ReferalContactData>, response: Response<ReferalContactData>) {
                Log.d("TAG", response.code().toString() + "")

                val resource = response!!.body()
                val status = resource?.status
                datas = resource?.data
                // Expects the body to carry a data list; a null body or null data throws at
                // `datas!!`.
                contactList!!.value = datas!!.toList()
                // Keeps the full loaded list apart from filteredPosts, and adds to it again on
                // each response.
                oldFilteredPosts!!.addAll(datas!!)

            }


            override fun onFailure(call: Call<ReferalContactData>, t: Throwable) {
                call.cancel()
                // Any transport failure is handled as a logged-out user: the alert shows for 1500
                // ms, then all of "MyPref" is cleared and the login screen opens.
                Alerter.create(FacebookSdk.getApplicationContext() as Activity)
                    .setTitle( "User not logged in")
                    .setDuration(1500)
                    .setBackgroundColorRes(R.color.orange)
                    .show()

                Handler().postDelayed({
                    val sp = FacebookSdk.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                    sp.edit().clear().apply()
                    val intent = Intent(FacebookSdk.getApplicationContext(), LoginActivity::class.java)
                    FacebookSdk.getApplicationContext().startActivity(intent)

                }, 1500)



            }


        })



    }

    fun search(
        query: String
    ): Completable {
        // Completes only when data has loaded; before that the emitter is never signalled.
        return Completable.create { emitter ->
            Log.d("TAG", "eeeeeeeeeeeeeeeeee")
            if (datas!=null) {
                // Keeps names that contain the query, ignoring case; an empty query keeps all.
                val list = datas?.filter { serve ->
                    serve.name!!.toLowerCase().contains(query.toLowerCase())
                }!!.toList()

                filteredPosts.clear()

                // Add all filtered results
                filteredPosts.addAll(list)

                // Notify listeners (ie: Observers)
                emitter.onComplete()
            }
        }
    }

}
