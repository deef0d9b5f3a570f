package com.bridavik.nutrition.network

/**
 * Receives the outcome of an ApiController request. Each call names the request by its tag, the
 * AppConstant endpoint it was sent to.
 */
interface ResponseListener {
    /** The reply's status was AppConstant.APISUCCESS; response is the whole raw JSON. */
    fun onSuccess(tag: String, response: String)

    /** The reply came with another status; msg is its message. */
    fun onFailure(tag: String, msg: String)

    /** The request failed for any reason other than a missing connection. */
    fun onError(tag: String, msg: String)

    /** The device had no connected network when the request was made. */
    fun onNoConnection(tag: String, msg: String)
}
