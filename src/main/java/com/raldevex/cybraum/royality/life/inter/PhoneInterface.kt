/*
 * Declares a Retrofit form POST to updatePhone that sends the user id and new phone number, with
 * no device id.
 */
package com.raldevex.cybraum.royality.life.inter

import com.raldevex.cybraum.royality.life.model.PhoneData

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PhoneInterface {
    @FormUrlEncoded
    @POST("updatePhone")

    fun phoneResources(
        @Field("userId") userId: String,
        @Field("phoneNo") phoneNo: String): Call<PhoneData>



}
