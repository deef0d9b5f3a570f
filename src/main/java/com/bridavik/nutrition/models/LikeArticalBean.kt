package com.bridavik.nutrition.models

/** Reply of APILIKEARTICAL: the article with its new like count and flag. */
class LikeArticalBean {
    var result: List<ResultBean> = listOf()

    class ResultBean {
        var id: String = ""
        var image: String = ""
        var title: String = ""
        var content: String = ""
        var category_name: String = ""
        var is_featured: String = ""
        var created: String = ""
        var like_count: String = ""
        var is_liked: String = ""
    }
}
