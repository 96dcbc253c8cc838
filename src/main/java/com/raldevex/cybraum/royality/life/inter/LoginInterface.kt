/*
 * Describes the email and password login as a Retrofit form POST, returning a Call that the caller
 * must execute or enqueue.
 */
package com.raldevex.cybraum.royality.life.inter

import com.raldevex.cybraum.royality.life.model.LoginResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginInterface {

    /**
     * deviceId is nullable, and a null value is omitted from the form body.
     */
    @FormUrlEncoded
    @POST("userLogin")
    fun loginResources(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("deviceId") deviceId: String?,
        @Field("device") device: String,
        @Field("pushToken") pushToken: String): Call<LoginResponse>


}
