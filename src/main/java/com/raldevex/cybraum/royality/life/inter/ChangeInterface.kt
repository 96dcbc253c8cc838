package com.raldevex.cybraum.royality.life.inter

import com.raldevex.cybraum.royality.life.model.ChangePwdResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ChangeInterface {
    /**
     * Fields go by position: the fourth argument is sent as newPassword and the fifth as
     * cPassword.
     */
    @FormUrlEncoded
    @POST("changePassword")

    fun changepwdResources(
        @Field("userId") email: String,
        @Field("deviceId") deviceid: String,
        @Field("password") password: String,
        @Field("newPassword") deviceId: String?,
        @Field("cPassword") device: String): Call<ChangePwdResponse>



}
