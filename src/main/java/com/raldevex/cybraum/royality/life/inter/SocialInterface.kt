/*
 * Declares a Retrofit form POST for social sign-in that sends the account's name, email and
 * uniqueId plus device details, returning a SocialLoginData call.
 */
package com.raldevex.cybraum.royality.life.inter

import com.raldevex.cybraum.royality.life.model.SocialLoginData

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SocialInterface {
 /**
  * Here loginType is the nullable field, and deviceId must be non-null.
  */
 @FormUrlEncoded
@POST("socialLogin")

fun socialResources(
@Field("name") name: String,
@Field("email") email: String,
@Field("uniqueId") uniqueId: String,
@Field("deviceId") deviceId: String,
@Field("loginType") loginType: String?,
@Field("device") device: String,
@Field("pushToken") pushToken: String): Call<SocialLoginData>



}
