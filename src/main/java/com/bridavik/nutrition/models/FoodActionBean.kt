/*
 * The counts are text, while the three flags are Ints.
 */
package com.bridavik.nutrition.models

/** Reply of APIFOODACTIONDEV / APIFOODACTION: the food's counts and this user's flags (1 = set). */
class FoodActionBean {
    var result: List<ResultBean> = listOf()

    /**
     * Open so that FoodNewBean.ResultBean can add name and cat to these fields.
     */
    open class ResultBean {
        var id: String = ""
        var photo: String = ""
        var like_count: String = ""
        var unlike_count: String = ""
        var allergies_count: String = ""
        var is_liked: Int = 0
        var is_unlike: Int = 0
        var is_allergies: Int = 0
    }
}
