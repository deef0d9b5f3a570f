/*
 * ActivityDetailArticles reads result[0] for the new like_count and is_liked.
 */
package com.bridavik.nutrition.models

/** Reply of APILIKEARTICAL: the article with its new like count and flag. */
class LikeArticalBean {
    var result: List<ResultBean> = listOf()

    class ResultBean : ArticalBean.FeaturedArticalesBean()
}
