/*
 * Each result row holds the text together with its own list of likes.
 */
package com.bridavik.nutrition.models

/** Reply of APIGETTHANKYOU: the thank-you text and the names that liked it. */
class ThankYouBean {
    var result: List<ResultBean> = listOf()

    class ResultBean {
        var content: String = ""
        var likes: List<LikesBean> = listOf()

        // One liker's name and its created text, as the reply sends them.
        class LikesBean {
            var name: String = ""
            var created: String = ""
        }
    }
}
