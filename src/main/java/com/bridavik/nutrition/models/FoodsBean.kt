/*
 * rec_cal is text and sits beside the list, once for the meal rather than once per food.
 */
package com.bridavik.nutrition.models

/** Reply of APIUSERFOOD: the foods logged for a child's meal, and the suggested kcal. */
class FoodsBean {
    var data: List<DataBean> = listOf()
    var rec_cal: String = ""

    class DataBean {
        var id: String = ""
        /**
         * Each row carries both its own id and an fdc_id.
         */
        var fdc_id: String = ""
        var image: String = ""
        var name: String = ""
        var description: String = ""
        var like_count: String = ""
        var unlike_count: String = ""
        var allergies_count: String = ""
        /**
         * The flags are Ints named is_like, not is_liked as in FoodActionBean.
         */
        var is_like: Int = 0
        var is_unlike: Int = 0
        var is_allergies: Int = 0
    }
}
