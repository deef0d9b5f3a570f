/*
 * Gson fills result by key; when the key is absent the empty list stays, so iterating needs no
 * null check.
 */
package com.bridavik.nutrition.models

/** Reply of APIGETCONTENT: the static pages, each a name and its HTML. */
class ContentBean {
    var result: List<ResultBean> = listOf()

    class ResultBean {
        var name: String = ""
        var content: String = ""
    }
}
