/*
 * Declares sign-up as a Retrofit form POST carrying name, contact details, password with its
 * confirmation, referral code and device details, and returns a SignupData call.
 */
package com.raldevex.cybraum.royality.life.inter

import com.raldevex.cybraum.royality.life.model.SignupData

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RegisterInterface {

    /**
     * A null deviceId is dropped from the form, while every non-null field is sent as typed.
     */
    @FormUrlEncoded
    @POST("registerUser")

    fun registerResources(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("phoneNo") phoneNo: String,
        @Field("password") password: String,
        @Field("cPassword") cPassword: String,
        @Field("referralCode") referralCode: String,
        @Field("deviceId") deviceId: String?,
        @Field("device") device: String,
        @Field("pushToken") pushToken: String): Call<SignupData>


}
