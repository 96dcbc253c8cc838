/*
 * Declares a Retrofit endpoint that posts a password change as a form-encoded request and returns
 * an unexecuted Call for a ChangePwdResponse.
 */
package com.raldevex.cybraum.royality.life.inter

import com.raldevex.cybraum.royality.life.model.ChangePwdResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * A null newPassword is left out of the form body, because Retrofit skips null field values.
 */
interface ChangeInterface {
    /**
     * cPassword is the new password typed again.
     */
    @FormUrlEncoded
    @POST("changePassword")

    fun changepwdResources(
        @Field("userId") userId: String,
        @Field("deviceId") deviceId: String,
        @Field("password") password: String,
        @Field("newPassword") newPassword: String?,
        @Field("cPassword") cPassword: String): Call<ChangePwdResponse>



}
