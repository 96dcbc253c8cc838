package com.raldevex.cybraum.royality.life.utils

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit client of the app's backend. baseUrl is the setting that points it at a server;
 * runs and tests set it before the first screen asks for the client.
 */
object APIClient {
    var baseUrl = "https://app.example/v2/api/"

    fun getClient(): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
