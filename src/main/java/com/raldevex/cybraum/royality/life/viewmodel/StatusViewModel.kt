/*
 * getStatuses creates the LiveData on its first call and starts a single Retrofit request. The
 * request sends the user_id saved in MyPref and the device's ANDROID_ID, both read through
 * FacebookSdk's stored application context. An answer whose status is "true" publishes its list. A
 * failed call, or a status other than "true", instead hides ReferalStatusActivity's loader and
 * shows its status text through that activity's static getters.
 */
package com.raldevex.cybraum.royality.life.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.provider.Settings
import android.util.Log
import android.view.View
import com.facebook.FacebookSdk
import com.raldevex.cybraum.royality.life.ReferalStatusActivity
import com.raldevex.cybraum.royality.life.inter.RefStatusInterface
import com.raldevex.cybraum.royality.life.model.DataItemresp
import com.raldevex.cybraum.royality.life.model.ReferalStatusDataResponse
import com.raldevex.cybraum.royality.life.utils.APIClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StatusViewModel : ViewModel() {
    /**
     * Null until the first getStatuses call; creating it there also guards against a second
     * request.
     */
    private var statusList: MutableLiveData<List<DataItemresp>>? = null

    /**
     * The request is made once per ViewModel; later calls return the same LiveData.
     */
    fun getStatuses(): LiveData<List<DataItemresp>> {
        if (statusList == null) {
            statusList = MutableLiveData<List<DataItemresp>>()
            // A ViewModel holds no Context, so the application context comes from FacebookSdk; the
            // tests set that field for each run.
            val sp = FacebookSdk.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
            val user_id = sp.getString("user_id", null)
            val android_id = Settings.Secure.getString(FacebookSdk.getApplicationContext().contentResolver,
                Settings.Secure.ANDROID_ID)
            loadStatus(user_id, android_id)
        }
        return statusList!!
    }

    private fun loadStatus(user_id: String?, android_id: String) {
        val refStatusInterface = APIClient.getClient().create(RefStatusInterface::class.java)
        // A saved user_id is required: when there is none, the !! throws before any request is
        // sent.
        refStatusInterface.refstatusResources(user_id!!, android_id).enqueue(object : Callback<ReferalStatusDataResponse> {
            override fun onResponse(call: Call<ReferalStatusDataResponse>, response: Response<ReferalStatusDataResponse>) {
                Log.d("TAG", response.code().toString() + "")
                // body() is null for non-2xx answers, and this return then leaves both the loader
                // and the list as they are.
                val status = response.body() ?: return
                if (status.status == "true") {
                    // Retrofit delivers enqueue callbacks on the Android main thread, so setting
                    // value directly is allowed here.
                    statusList!!.value = status.data
                } else {
                    showStatusText()
                }
            }

            override fun onFailure(call: Call<ReferalStatusDataResponse>, t: Throwable) {
                call.cancel()
                showStatusText()
            }
        })
    }

    private fun showStatusText() {
        // The getters may return null when the activity holds no views; ?. then skips the change.
        ReferalStatusActivity.getProgress_loader_()?.visibility = View.GONE
        ReferalStatusActivity.getStatus_()?.visibility = View.VISIBLE
    }
}
