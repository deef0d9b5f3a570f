/*
 * Gson maps each list by key. Beside the food row come portion choices, grouped nutrients,
 * nutrient percentages and linked articles. The key names differ from FoodDetailsBean's (portions,
 * articales, is_unliked), so the two replies cannot share one model.
 */
package com.bridavik.nutrition.models

/** Reply of APIFOODDETA: a searched food with its portions, nutrients per 100 g and related articles. */
class FoodDetailNewBean {
    var food_data: List<FoodDataBean> = listOf()
    var portions: List<PortionsBean> = listOf()
    /**
     * new_cal is a Float here but text in FoodDetailsBean.
     */
    var new_cal: Float = 0f
    var new_array: List<NewArrayBean> = listOf()
    var nutrition_percentage: List<NutritionPercentageBean> = listOf()
    var articales: List<ArticalesBean> = listOf()

    class FoodDataBean {
        var id: String = ""
        var cat: String = ""
        var name: String = ""
        var photo: String = ""
        var ingredients: String = ""
        var is_liked: Int = 0
        var is_unliked: Int = 0
        var is_allergies: Int = 0
    }

    class PortionsBean {
        var name: String = ""
        var unit: String = ""
        /**
         * Backticks let the reply's key val stand as a property name, since val is a Kotlin
         * keyword.
         */
        var `val`: Float = 0f
    }

    class NewArrayBean {
        var name: String = ""
        var amount: String = ""
        var unit_name: String = ""
        /**
         * Each group's item list holds its sub-nutrients, and every sub-nutrient has its own
         * amount and unit name.
         */
        var item: List<ItemBean> = listOf()

        class ItemBean {
            var name: String = ""
            var amount: String = ""
            var unit_name: String = ""
        }
    }

    class NutritionPercentageBean {
        var name: String = ""
        /**
         * A Double here, whereas FoodDetailsBean keeps the same percentage as text.
         */
        var amount: Double = 0.0
    }

    class ArticalesBean {
        var id: String = ""
        var image: String = ""
        var title: String = ""
        var content: String = ""
        var created: String = ""
        var total_like: String = ""
        var is_like: String = ""
    }
}
