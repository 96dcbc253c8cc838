/*
 * Declares a Retrofit form POST that fetches notifications for one user and device, returning a
 * NotificationResponse call.
 */
package com.raldevex.cybraum.royality.life.inter

import com.raldevex.cybraum.royality.life.model.NotificationResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface NotificationInterface {
    @FormUrlEncoded
    @POST("notifications")
    fun notificationResources(
        @Field("userId") userId: String,
        @Field("deviceId") deviceId: String): Call<NotificationResponse>

}
