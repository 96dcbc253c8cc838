package com.raldevex.cybraum.royality.life.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import com.facebook.FacebookSdk
import com.raldevex.cybraum.royality.life.LoginActivity
import com.raldevex.cybraum.royality.life.inter.ContactInterface
import com.raldevex.cybraum.royality.life.model.ContactDataItem
import com.raldevex.cybraum.royality.life.model.ReferalContactData
import com.raldevex.cybraum.royality.life.utils.APIClient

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
     * The request is made once per ViewModel; later calls return the same LiveData, even while
     * the first load is pending.
     */
    public fun getContact():LiveData<List<ContactDataItem>>{
        if (contactList==null){
            contactList = MutableLiveData<List<ContactDataItem>>()
            val sp = FacebookSdk.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
            val user_id = sp.getString("user_id", null)
            val android_id = Settings.Secure.getString(FacebookSdk.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID)

            loadContacts(user_id,android_id)
        }

        return contactList!!

    }

    private fun loadContacts(user_id:String?,android_id:String){
        val ci = APIClient.getClient().create(ContactInterface::class.java)
        // A saved user_id is required here; `!!` throws when "MyPref" holds none.
        val call = ci.contactResources(user_id!!,android_id)
        call.enqueue(object : Callback<ReferalContactData> {
            override fun onResponse(call: Call<ReferalContactData>, response: Response<ReferalContactData>) {
                Log.d("TAG", response.code().toString() + "")

                val resource = response.body()
                val status = resource?.status
                datas = resource?.data
                // A null body, as Retrofit gives for non-2xx codes, or a missing data list shows
                // an empty list.
                contactList!!.value = datas.orEmpty().toList()
                // Keeps the full loaded list apart from filteredPosts.
                oldFilteredPosts.addAll(datas.orEmpty())

            }


            override fun onFailure(call: Call<ReferalContactData>, t: Throwable) {
                call.cancel()
                // Any transport failure is handled as a logged-out user: a toast shows, as this
                // model has no activity to put an alert on, then after 1500 ms all of "MyPref" is
                // cleared and the login screen opens.
                Toast.makeText(FacebookSdk.getApplicationContext(), "User not logged in", Toast.LENGTH_SHORT).show()

                Handler().postDelayed({
                    val sp = FacebookSdk.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                    sp.edit().clear().apply()
                    val intent = Intent(FacebookSdk.getApplicationContext(), LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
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
