package com.bridavik.nutrition.network

import com.google.gson.JsonElement

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/** The backend's two request forms; callers pass the full URL (AppConstant.BASEURL + tag). */
interface ApiService {
    /** Posts the params as a JSON object. */
    @POST
    fun jsonCall(@Url url: String, @Body params: Map<String, String>): Observable<JsonElement>

    /** Posts a multipart form. */
    @POST
    fun multipartCall(@Url url: String, @Body body: MultipartBody): Observable<JsonElement>
}
