/*
 * Every value is text, including the counts.
 */
package com.bridavik.nutrition.models

/** Reply of APIRECIPEDETAILS: one recipe with its counts, ingredients and method. */
class RecipesDetails {
    var food_data: List<FoodDataBean> = listOf()

    class FoodDataBean {
        var fdc_id: String = ""
        var image: String = ""
        var description: String = ""
        var ingredients: String = ""
        // ingredients and methods each come as a single string, not as lists.
        var methods: String = ""
        var like_count: String = ""
        var unlike_count: String = ""
        var allergies_count: String = ""
    }
}
