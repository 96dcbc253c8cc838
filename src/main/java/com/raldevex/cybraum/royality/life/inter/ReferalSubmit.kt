/*
 * Declares two multipart Retrofit POSTs to the same referContact path, one with an image part and
 * one without, so a referral can be sent with or without a picture. Each text field travels as its
 * own RequestBody part, named by its annotation.
 */
package com.raldevex.cybraum.royality.life.inter

import com.raldevex.cybraum.royality.life.model.Referalsubmit

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ReferalSubmit {
    /**
     * The image part has no name here, so the MultipartBody.Part passed in must carry its own
     * form-data name and file name.
     */
    @Multipart
    @POST("referContact")

    fun withimage(
        @Part("userId") userId: RequestBody,
        @Part("name") name: RequestBody,
        @Part("phoneNo") phoneNo: RequestBody,
        @Part("address") address: RequestBody,
        @Part("deviceId") deviceId: RequestBody,
        @Part("phoneHome") phoneHome: RequestBody,
        @Part("organisation") organisation: RequestBody,
        @Part("services") services: RequestBody,
        @Part("notes") notes: RequestBody,

        @Part image: MultipartBody.Part): Call<Referalsubmit>


    /**
     * Sends the same nine text parts as withimage, with no file part.
     */
    @Multipart
    @POST("referContact")
    fun withoutimage(
        @Part("userId") userId: RequestBody,
        @Part("name") name: RequestBody,
        @Part("phoneNo") phoneNo: RequestBody,
        @Part("address") address: RequestBody,
        @Part("deviceId") deviceId: RequestBody,
        @Part("phoneHome") phoneHome: RequestBody,
        @Part("organisation") organisation: RequestBody,
        @Part("services") services: RequestBody,
        @Part("notes") notes: RequestBody
    ): Call<Referalsubmit>

}
