/*
 * Holds one cached Retrofit service. getClient reuses it while the base URL and the application
 * context are unchanged, and otherwise builds a new one on an OkHttp client that refuses requests
 * when the device is offline. Replies are RxJava 2 Observables of JSON converted by Gson.
 */
package com.bridavik.nutrition.network

import android.content.Context
import android.net.ConnectivityManager

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit service for the backend at AppConstant.BASEURL. The service is kept and
 * built again only when the base URL setting or the application changes.
 */
object ApiClient {
    /**
     * These three fields form one cache entry and change together under getClient's lock.
     */
    private var service: ApiService? = null
    private var serviceBaseUrl: String? = null
    private var serviceContext: Context? = null

    /**
     * Synchronized, so that two threads cannot both build a service and overwrite each other's
     * cache entry.
     */
    @Synchronized
    fun getClient(context: Context): ApiService {
        val baseUrl = AppConstant.BASEURL
        // The application context outlives any activity, so the cached interceptor keeps no
        // activity alive.
        val appContext = context.applicationContext ?: context
        val current = service
        // Compares by identity: a different Context object forces a rebuild.
        if (current != null && baseUrl == serviceBaseUrl && appContext === serviceContext) return current

        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                if (!isConnected(appContext)) throw NoConnectivityException()
                chain.proceed(chain.request())
            }
            .build()
        // Retrofit's baseUrl requires a trailing slash, which the default BASEURL has.
        val created = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
        // The cache changes only after a successful build, so a build that throws leaves the old
        // entry in place.
        service = created
        serviceBaseUrl = baseUrl
        serviceContext = appContext
        return created
    }

    @Suppress("DEPRECATION")
    private fun isConnected(context: Context): Boolean {
        // A null manager or no active network both count as offline.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
