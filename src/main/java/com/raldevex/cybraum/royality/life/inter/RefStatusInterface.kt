/*
 * Declares a Retrofit form POST that asks for referral status by user and device, returning a
 * ReferalStatusDataResponse call.
 */
package com.raldevex.cybraum.royality.life.inter

import com.raldevex.cybraum.royality.life.model.ReferalStatusDataResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RefStatusInterface {

    @FormUrlEncoded
    @POST("referralStatus")
    fun refstatusResources(
        @Field("userId") userId: String,
        @Field("deviceId") deviceId: String): Call<ReferalStatusDataResponse>

}
