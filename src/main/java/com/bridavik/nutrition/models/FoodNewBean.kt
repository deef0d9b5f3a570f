package com.bridavik.nutrition.models

/** Reply of APIGETSEARCH: the foods whose name matches. */
class FoodNewBean {
    var result: MutableList<ResultBean> = mutableListOf()

    class ResultBean {
        var id: String = ""
        var photo: String = ""
        var name: String = ""
        var cat: String = ""
        var like_count: String = ""
        var unlike_count: String = ""
        var allergies_count: String = ""
        var is_liked: Int = 0
        var is_unlike: Int = 0
        var is_allergies: Int = 0
    }
}
