/*
 * Each row's fdc_id is the same key that RecipesDetails uses for one recipe.
 */
package com.bridavik.nutrition.models

/** Reply of APIRECIPEBYCATEGORY: the recipes of one category. */
class RecipesBean {
    var result: List<ResultBean> = listOf()

    class ResultBean {
        var fdc_id: String = ""
        var image: String = ""
        var description: String = ""
    }
}
