/*
 * Only bg has a hand-written setter; the text fields are filled by Gson from the reply.
 */
package com.bridavik.nutrition.models

/** Reply of APIRECIPECATEGORY: the recipe categories; bg is the background the app picks for each. */
class RecipesCategoryBean {
    var result: List<ResultBean> = listOf()

    class ResultBean {
        var id: String = ""
        var name: String = ""
        var content: String = ""
        var image: String = ""
        // Renames the generated setter, which would otherwise clash on the JVM with setBg(Int)
        // below.
        @set:JvmName("bgValue")
        var bg: Int = 0

        // Assigns through the property, so it has the same effect as writing bg directly.
        fun setBg(bg: Int) {
            this.bg = bg
        }
    }
}
