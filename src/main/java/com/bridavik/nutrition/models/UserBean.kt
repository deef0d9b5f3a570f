/*
 * Gson reads the stored user JSON back into result. The is_ settings are text, not Booleans.
 */
package com.bridavik.nutrition.models

/** The signed-in user as the account calls return it (stored whole under AppConstant.USER). */
class UserBean {
    var result: List<ResultBean> = listOf()

    class ResultBean {
        // Renaming both accessors to idValue leaves the JVM name getId free for the function
        // below; without this the two would clash.
        @get:JvmName("idValue")
        @set:JvmName("idValue")
        var id: String = ""
        var name: String = ""
        var email: String = ""
        var mobile: String = ""
        var image: String = ""
        var social_id: String = ""
        var is_meal_active: String = ""
        var is_push_active: String = ""
        var is_article_active: String = ""
        var is_recipe_active: String = ""
        var is_meal_reminder: String = ""
        var is_sound: String = ""
        var is_vibration: String = ""

        // Returns the same value as the id property, for callers that use getId.
        fun getId(): String = id
    }
}
