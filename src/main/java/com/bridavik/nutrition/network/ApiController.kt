/*
 * Sends HTTP requests through ApiClient with RxJava and reports each outcome to one
 * ResponseListener, using the caller's tag to say which request it was. Each call adds the tag to
 * AppConstant.BASEURL, runs the request on the io scheduler and delivers results on the Android
 * main thread. Every subscription goes into a shared CompositeDisposable, so unSubscribe cancels
 * them all at once. Each emitted JSON element is read only far enough to reach the BaseApiResponse
 * envelope, which decides between onSuccess and onFailure. Transport errors go to onNoConnection
 * or onError, and the loader dialog shown at the start of a call is dismissed on either path.
 */
package com.bridavik.nutrition.network

import android.app.Activity
import android.app.Dialog

import com.bridavik.nutrition.models.BaseApiResponse
import com.google.gson.Gson
import com.google.gson.JsonElement

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The Activity is used both to build the loader dialog and to get the client. All requests report
 * to the same listener, so listeners tell results apart only by tag.
 */
class ApiController(private val context: Activity, private val apiResponseListener: ResponseListener) {
    /**
     * Created once, when the controller is built, and shared by every call that shows it. When
     * calls overlap, the first one to finish dismisses the same dialog the others showed.
     */
    private val loader: Dialog = ProgressView.getLoader(context)
    /**
     * Collects the Disposable of every request made through this instance, so that unSubscribe can
     * cancel them together.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    fun getContext(): Activity {
        return context
    }

    /**
     * The tag is both the path suffix and the id passed back to the listener. For example, tag
     * "login" requests BASEURL + "login" and reports under "login".
     */
    fun jsonCall(tag: String, params: Map<String, String>) {
        // Shown before subscribing and dismissed only in onNext or onError. onComplete leaves the
        // dialog alone.
        loader.show()
        // The request runs on io and callbacks run on the main thread, so listeners can touch
        // views. Disposal also happens on io, which keeps the cancel off the UI thread.
        ApiClient.getClient(context)
            .jsonCall(AppConstant.BASEURL + tag, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe(object : Observer<JsonElement> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(response: JsonElement) {
                    loader.dismiss()
                    // Only the common envelope is read here. The listener gets the whole JSON as
                    // text and parses its own model from it.
                    val apiResponse = Gson().fromJson(response, BaseApiResponse::class.java)
                    // A status equal to APISUCCESS sends the full JSON string to onSuccess. Any
                    // other status sends only the server's message to onFailure.
                    if (apiResponse.status == AppConstant.APISUCCESS)
                        apiResponseListener.onSuccess(tag, response.toString())
                    else
                        apiResponseListener.onFailure(tag, apiResponse.message)
                }

                // The message is passed through toString, so a null exception message reaches
                // onError as the text "null".
                override fun onError(e: Throwable) {
                    loader.dismiss()

                    // An exception of the connectivity type is reported apart from other errors,
                    // with fixed text in place of its own message.
                    if (e is NoConnectivityException)
                        apiResponseListener.onNoConnection(tag, "No Internet Connection")
                    else
                        apiResponseListener.onError(tag, e.message.toString())
                }

                // The observable is handled as a single emission, so onNext and onError already
                // cover every case.
                override fun onComplete() {}
            })
    }

    // Same request as jsonCall, but without showing the loader dialog
    fun jsonCallSilent(tag: String, params: Map<String, String>) {
        ApiClient.getClient(context)
            .jsonCall(AppConstant.BASEURL + tag, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe(object : Observer<JsonElement> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(response: JsonElement) {
                    val apiResponse = Gson().fromJson(response, BaseApiResponse::class.java)
                    if (apiResponse.status == AppConstant.APISUCCESS)
                        apiResponseListener.onSuccess(tag, response.toString())
                    else
                        apiResponseListener.onFailure(tag, apiResponse.message)
                }

                // Uses the same error mapping as jsonCall, but has no dialog to dismiss.
                override fun onError(e: Throwable) {
                    if (e is NoConnectivityException)
                        apiResponseListener.onNoConnection(tag, "No Internet Connection")
                    else
                        apiResponseListener.onError(tag, e.message.toString())
                }

                override fun onComplete() {}
            })
    }

    fun unSubscribe() {
        // A disposed CompositeDisposable disposes anything added later at once, so requests
        // started after this call never reach the listener. The loader of a disposed request
        // is dismissed here, as no callback will.
        compositeDisposable.dispose()
        loader.dismiss()
    }

    /**
     * Builds a form-data body in which each params entry becomes a text part. A null params map or
     * a null file just leaves out those parts.
     */
    fun multipartCall(tag: String, params: Map<String, String>?, file: File?) {
        loader.show()
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)

        if (params != null)
            for ((key, value) in params) {
                builder.addFormDataPart(key, value)
            }

        if (file != null)
            // The file is sent under the part name "image" with its own file name. The part body
            // carries the media type "multipart/form-data".
            builder.addFormDataPart(
                "image", file.name, RequestBody.create(
                    MediaType.parse("multipart/form-data"), file
                )
            )

        // Takes the same subscription and response path as jsonCall, posting the built body
        // instead of a field map.
        ApiClient.getClient(context)
            .multipartCall(AppConstant.BASEURL + tag, builder.build())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe(object : Observer<JsonElement> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(response: JsonElement) {
                    loader.dismiss()
                    val apiResponse = Gson().fromJson(response, BaseApiResponse::class.java)
                    if (apiResponse.status == AppConstant.APISUCCESS)
                        apiResponseListener.onSuccess(tag, response.toString())
                    else
                        apiResponseListener.onFailure(tag, apiResponse.message)
                }

                override fun onError(e: Throwable) {
                    loader.dismiss()
                    if (e is NoConnectivityException)
                        apiResponseListener.onNoConnection(tag, "No Internet Connection")
                    else
                        apiResponseListener.onError(tag, e.message.toString())
                }

                override fun onComplete() {}
            })
    }

    /**
     * This variant sends raw bytes. The bytes are always sent as an "image" part, so unlike the
     * File variant the upload part is never left out.
     */
    fun multipartCall(tag: String, params: Map<String, String>?, file: ByteArray) {
        loader.show()
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)

        if (params != null)
            for ((key, value) in params) {
                builder.addFormDataPart(key, value)
            }

        // There is no file name to use, so one is made from the current epoch milliseconds plus
        // ".png". The name is ".png" whatever the bytes actually hold.
        builder.addFormDataPart(
            "image", "${System.currentTimeMillis()}.png",
            RequestBody.create(MediaType.parse("multipart/form-data"), file)
        )

        ApiClient.getClient(context)
            .multipartCall(AppConstant.BASEURL + tag, builder.build())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe(object : Observer<JsonElement> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(response: JsonElement) {
                    loader.dismiss()
                    val apiResponse = Gson().fromJson(response, BaseApiResponse::class.java)
                    if (apiResponse.status == AppConstant.APISUCCESS)
                        apiResponseListener.onSuccess(tag, response.toString())
                    else
                        apiResponseListener.onFailure(tag, apiResponse.message)
                }

                override fun onError(e: Throwable) {
                    loader.dismiss()
                    if (e is NoConnectivityException)
                        apiResponseListener.onNoConnection(tag, "No Internet Connection")
                    else
                        apiResponseListener.onError(tag, e.message.toString())
                }

                override fun onComplete() {}
            })
    }

    /**
     * This variant sends only text fields as form data. With null params, no parts are added
     * before build.
     */
    fun multipartCall(tag: String, params: Map<String, String>?) {
        loader.show()
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)

        if (params != null)
            for ((key, value) in params) {
                builder.addFormDataPart(key, value)
            }

        // Follows the same dialog, envelope and error handling as the other multipart variants.
        ApiClient.getClient(context)
            .multipartCall(AppConstant.BASEURL + tag, builder.build())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe(object : Observer<JsonElement> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(response: JsonElement) {
                    loader.dismiss()
                    val apiResponse = Gson().fromJson(response, BaseApiResponse::class.java)
                    if (apiResponse.status == AppConstant.APISUCCESS)
                        apiResponseListener.onSuccess(tag, response.toString())
                    else
                        apiResponseListener.onFailure(tag, apiResponse.message)
                }

                override fun onError(e: Throwable) {
                    loader.dismiss()
                    if (e is NoConnectivityException)
                        apiResponseListener.onNoConnection(tag, "No Internet Connection")
                    else
                        apiResponseListener.onError(tag, e.message.toString())
                }

                override fun onComplete() {}
            })
    }
}
