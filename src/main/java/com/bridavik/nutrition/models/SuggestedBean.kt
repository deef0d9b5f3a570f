/*
 * Every amount is text, so screens parse it before comparing.
 */
package com.bridavik.nutrition.models

/** Reply of APINUTRITIONSUGGESTION: a child's intake over the period against the recommended amounts. */
class SuggestedBean {
    var result: List<ResultBean> = listOf()

    /**
     * Fields pair by nutrient, for example intake_carb against rec_carb. The seven nutrients are
     * the same ones HomeBean pairs.
     */
    class ResultBean {
        var intake_carb: String = ""
        var intake_fat: String = ""
        var intake_protein: String = ""
        var intake_fiber: String = ""
        var intake_calcium: String = ""
        var intake_sugar: String = ""
        var intake_iron: String = ""
        var rec_carb: String = ""
        var rec_fat: String = ""
        var rec_protein: String = ""
        var rec_fiber: String = ""
        var rec_calcium: String = ""
        var rec_sugar: String = ""
        var rec_iron: String = ""
    }
}
