/*
 * Gson fills both lists by key. Every child number arrives as text, so callers parse it before any
 * arithmetic.
 */
package com.bridavik.nutrition.models

/** Reply of APIHOME: the user's children with one day's totals, and the diary's meal categories. */
class HomeBean {
    /**
     * A MutableList, so holders can change the child list in place.
     */
    var child_data: MutableList<ChildDataBean> = mutableListOf()
    var categories: List<CategoriesBean> = listOf()

    /**
     * Each intake_ field pairs with the rec_ field of the same nutrient, for example intake_iron
     * with rec_iron. physical_activity_minutes and intake_fluid have no rec_ pair.
     */
    class ChildDataBean {
        var id: String = ""
        var name: String = ""
        var gender: String = ""
        var image: String = ""
        var weight: String = ""
        var weight_unit: String = ""
        var height: String = ""
        var height_unit: String = ""
        // growth is text here, while ChildDetailsNewBean keeps it as a Double.
        var growth: String = ""
        var physical_activity_minutes: String = ""
        var intake_fluid: String = ""
        var intake_protein: String = ""
        var intake_carb: String = ""
        var intake_fat: String = ""
        var intake_sugar: String = ""
        var intake_fiber: String = ""
        var intake_calcium: String = ""
        var intake_iron: String = ""
        var rec_protein: String = ""
        var rec_carb: String = ""
        var rec_fat: String = ""
        var rec_sugar: String = ""
        var rec_fiber: String = ""
        var rec_calcium: String = ""
        var rec_iron: String = ""
    }

    class CategoriesBean {
        var name: String = ""
        var content: String = ""
        var image: String = ""
        /**
         * color is kept as the exact text the reply sends.
         */
        var color: String = ""
    }
}
