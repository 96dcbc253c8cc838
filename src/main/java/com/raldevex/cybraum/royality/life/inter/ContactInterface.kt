/*
 * Declares a Retrofit form POST to getContacts that sends the user and device identifiers and
 * yields a ReferalContactData call.
 */
package com.raldevex.cybraum.royality.life.inter

import com.raldevex.cybraum.royality.life.model.ReferalContactData

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ContactInterface {
    @FormUrlEncoded
    @POST("getContacts")
    fun contactResources(
        @Field("userId") userId: String,
        @Field("deviceId") deviceId: String): Call<ReferalContactData>


}
