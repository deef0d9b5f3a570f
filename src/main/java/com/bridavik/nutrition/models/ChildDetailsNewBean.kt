/*
 * result holds the profile rows and category holds the meal rows, with each meal's kcal an Int
 * from the shared row type.
 */
package com.bridavik.nutrition.models

import java.io.Serializable

/** Reply of APIGETNUTRITIONDETAILS: one child's profile and that day's kcal per meal. */
class ChildDetailsNewBean {
    var result: List<ResultBean> = listOf()
    /**
     * A MutableList, so holders of the bean can change the rows in place.
     */
    var category: MutableList<CategoryBean> = mutableListOf()

    class ResultBean : Serializable {
        var id: String = ""
        var name: String = ""
        var image: String = ""
        var gender: String = ""
        var child_age: String = ""
        // Calories come as Double here, while weight is an Int and height stays text beside its
        // own unit field.
        var eaten_cal: Double = 0.0
        var rec_cal: Double = 0.0
        var weight: Int = 0
        var weight_unit: String = ""
        var height: String = ""
        var height_unit: String = ""
        var growth: Double = 0.0
        var birthYear: String = ""
        var birthMonth: String = ""
    }

    class CategoryBean : ChildDetailsBean.CategoryBean()
}
