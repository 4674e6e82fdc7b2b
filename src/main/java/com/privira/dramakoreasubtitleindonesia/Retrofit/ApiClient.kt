package com.privira.dramakoreasubtitleindonesia.Retrofit

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    var retrofitMember: Retrofit? = null


    /**
     * Only the first call builds Retrofit. Later calls return the cached instance, and the client
     * and Gson made here are ignored.
     */
    fun getClient(): Retrofit {

        // HEADERS level logs each call and its headers but no bodies, which carry passwords and
        // tokens; any header not redacted below is logged too.
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.HEADERS
        // Keep credentials out of the request log
        logging.redactHeader("api_key")
        logging.redactHeader("token")
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(logging)
        val client = httpClient.build()


        val gson = GsonBuilder()
            .setLenient()
            .create()

        if (retrofitMember == null) {
            retrofitMember = Retrofit.Builder()
                .baseUrl(System.getProperty("api_url", "https://api-host.example/api/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()

        }

        return retrofitMember!!
    }


}
