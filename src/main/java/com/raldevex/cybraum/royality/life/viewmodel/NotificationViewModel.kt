package com.raldevex.cybraum.royality.life.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import com.facebook.FacebookSdk
import com.raldevex.cybraum.royality.life.LoginActivity
import com.raldevex.cybraum.royality.life.inter.NotificationInterface
import com.raldevex.cybraum.royality.life.model.NotificationDataItem
import com.raldevex.cybraum.royality.life.model.NotificationResponse
import com.raldevex.cybraum.royality.life.sidebar.NotificationActivity
import com.raldevex.cybraum.royality.life.utils.APIClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationViewModel : ViewModel() {
    private var notificationList:MutableLiveData<List<NotificationDataItem>>? = null
    public fun getNotifications():LiveData<List<NotificationDataItem>>{
        // The request is made once per ViewModel: notificationList is set before the call, so
        // later calls return the same LiveData even while the first load is pending.
        if (notificationList==null){
           notificationList = MutableLiveData<List<NotificationDataItem>>()
            val sp = FacebookSdk.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
            val user_id = sp.getString("user_id", null)
            val android_id = Settings.Secure.getString(FacebookSdk.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID)

            // With no user_id saved there is nothing to load, and the empty list shows.
            if (user_id!=null){
                loadNotifications(user_id,android_id)

            }else{
                notificationList!!.value = emptyList()
            }



        }

        return notificationList!!

    }

    private fun loadNotifications(user_id:String?,android_id:String) {

        System.out.println("####################################"+user_id)
        val notificationInterface = APIClient.getClient().create(NotificationInterface::class.java)
        val call = notificationInterface.notificationResources(user_id!!,android_id)

        call.enqueue(object : Callback<NotificationResponse> {
            override fun onResponse(call: Call<NotificationResponse>, response: Response<NotificationResponse>) {
                Log.d("TAG", response.code().toString() + "")



                 val notification=response.body()

                 val datas=notification?.data




                // status is compared as the string "true"; any other value, and a null body as
                // Retrofit gives for non-2xx codes, is shown as the empty state.
                    if (notification?.status == "true"){
                        if (notificationList!= null) {
                            notificationList!!.value = (datas)
                        }
                    }else{
                        System.out.println("####################################"+"empty")

                        // The loader and status views are reached through
                        // NotificationActivity's companion; each is null-checked because either
                        // may be unset.
                        val progress_loader_ = NotificationActivity.progress_loader_
                        if (progress_loader_ != null) {
                            progress_loader_.visibility = View.GONE
                        }
                            val status_ = NotificationActivity.status_
                                      if (status_ != null) {
                                         status_.visibility = View.VISIBLE
                                    }



                    }



            }



            override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {
                System.out.println("####################################"+t)
                // Every network failure is handled as a lost session: a toast shows, as this model
                // has no activity to put an alert on, then after 1500 ms all of "MyPref" is
                // cleared and LoginActivity starts.
                Toast.makeText(FacebookSdk.getApplicationContext(), "User not logged in", Toast.LENGTH_SHORT).show()

                Handler().postDelayed({
                    val sp = FacebookSdk.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                    sp.edit().clear().apply()
                    val intent = Intent(FacebookSdk.getApplicationContext(), LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    FacebookSdk.getApplicationContext().startActivity(intent)

                }, 1500)
                call.cancel()
            }
        })
    }
}
