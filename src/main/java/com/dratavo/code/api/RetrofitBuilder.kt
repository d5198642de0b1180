/*
 * Builds the single CloudService that the API layer uses. It pairs an OkHttp client with a
 * Retrofit instance that converts JSON with Gson. The client has a ten-second connect timeout and
 * five-second read and write timeouts. It logs full request and response bodies in debug builds
 * only.
 */
package com.dratavo.code.api

import com.dratavo.code.BuildConfig
import com.dratavo.code.models.CloudService
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitBuilder {

    const val BASE_URL_FFA = "https://analysis.vendor.example:3020/"
    const val BASE_URL_CNDP = "https://analysis.vendor.example:3021/"
    const val BASE_URL_CMA = "https://analysis.vendor.example:3022/"

    private val loggingInterceptor =  HttpLoggingInterceptor().setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
    private val clientBuilder = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor)

    /**
     * Every request resolves against BASE_URL_FFA as its base.
     */
    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL_FFA)
            .addConverterFactory(GsonConverterFactory.create())
            .client(clientBuilder.build())
            .build()
    }

    /**
     * Created once, when the object is first accessed, and shared by every caller after that.
     */
    val apiService: CloudService = getRetrofit().create(CloudService::class.java)
}
