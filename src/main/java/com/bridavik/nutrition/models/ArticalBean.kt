/*
 * Gson maps both lists by their JSON keys, so the key featured_articales keeps the spelling the
 * reply sends.
 */
package com.bridavik.nutrition.models

/** Reply of APIGETARTICAL: the featured articles and the rest. */
class ArticalBean {
    var featured_articales: List<FeaturedArticalesBean> = listOf()
    var non_featured: List<NonFeaturedBean> = listOf()

    /**
     * Open so that NonFeaturedBean and LikeArticalBean.ResultBean reuse these fields.
     */
    open class FeaturedArticalesBean {
        var id: String = ""
        var image: String = ""
        var title: String = ""
        var content: String = ""
        var category_name: String = ""
        var is_featured: String = ""
        var created: String = ""
        var like_count: String = ""
        // Counts and flags arrive as text, and ActivityDetailArticles treats only "1" as liked.
        var is_liked: String = ""
    }

    /** The same article fields as a featured one. */
    class NonFeaturedBean : FeaturedArticalesBean()
}
