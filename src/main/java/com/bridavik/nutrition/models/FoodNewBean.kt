/*
 * Gson fills result with subclass rows, so each match also carries the food-action counts and
 * flags.
 */
package com.bridavik.nutrition.models

/** Reply of APIGETSEARCH: the foods whose name matches. */
class FoodNewBean {
    /**
     * A MutableList, so a screen can change the matches in place.
     */
    var result: MutableList<ResultBean> = mutableListOf()

    /** A food with its counts and this user's flags, as a food action answers it, plus its name and group. */
    class ResultBean : FoodActionBean.ResultBean() {
        var name: String = ""
        var cat: String = ""
    }
}
