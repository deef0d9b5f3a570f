/*
 * Every value here is text, ids and flags included, so callers parse numbers themselves. It
 * carries the same kind of food data as FoodDetailNewBean under other keys, such as fdc_id,
 * portion_data and articale_data.
 */
package com.bridavik.nutrition.models

/** Reply of APIGETBARCODEDATA / APIFOODDETAILS / APIFOODDETAILS2: a food with its portions and nutrients per 100 g. */
class FoodDetailsBean {
    var food_data: List<FoodDataBean> = listOf()
    var portion_data: List<PortionDataBean> = listOf()
    var new_cal: String = ""
    var new_array: List<NewArrayBean> = listOf()
    var nutrient_last: List<NutrientLastBean> = listOf()
    var nutrition_percentage: List<NutritionPercentageBean> = listOf()
    var articale_data: List<ArticaleDataBean> = listOf()

    class FoodDataBean {
        var fdc_id: String = ""
        var description: String = ""
        var food_name: String = ""
        var image: String = ""
        var ingredients: String = ""
        // These flags are text, unlike the Int flags of FoodDetailNewBean.FoodDataBean, so compare
        // them as strings.
        var is_liked: String = ""
        var is_unlike: String = ""
        var is_allergies: String = ""
    }

    class PortionDataBean {
        var gram_weight: String = ""
        var portion_description: String = ""
        var portion_name: String = ""
        var modifier: String = ""
    }

    class NewArrayBean {
        var name: String = ""
        var amount: String = ""
        var unit_name: String = ""
        /**
         * Unlike the groups in FoodDetailNewBean, each group and each item here also carries
         * cal_unit.
         */
        var cal_unit: String = ""
        var item: List<ItemBean> = listOf()

        class ItemBean {
            var name: String = ""
            var amount: String = ""
            var unit_name: String = ""
            var cal_unit: String = ""
        }
    }

    /**
     * A flat nutrient list beside the grouped new_array; its rows have no sub-items.
     */
    class NutrientLastBean {
        var name: String = ""
        var amount: String = ""
        var unit_name: String = ""
    }

    class NutritionPercentageBean {
        var name: String = ""
        var amount: String = ""
    }

    class ArticaleDataBean {
        var id: String = ""
        var image: String = ""
        var title: String = ""
        var content: String = ""
        var created: String = ""
        /**
         * The like fields use the same names as ArticalBean's articles, like_count and is_liked.
         */
        var like_count: String = ""
        var is_liked: String = ""
    }
}
