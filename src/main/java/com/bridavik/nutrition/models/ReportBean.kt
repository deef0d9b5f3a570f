/*
 * Gson fills both lists, and each child's intake values for the whole period arrive as text.
 */
package com.bridavik.nutrition.models

/** Reply of APIREPORTS: each child's intake over the period, and articles to suggest. */
class ReportBean {
    var child_data: List<ChildDataBean> = listOf()
    var articales_data: List<ArticalesDataBean> = listOf()

    class ChildDataBean {
        var id: String = ""
        var name: String = ""
        var image: String = ""
        // Starts false and changes only when the reply carries that key or a caller sets it.
        var isSelected: Boolean = false
        var physical_activity_minutes: String = ""
        var intake_fluid: String = ""
        var intake_carb: String = ""
        var intake_fat: String = ""
        var intake_protein: String = ""
        var intake_fiber: String = ""
        var intake_calcium: String = ""
        var intake_sugar: String = ""
        var intake_iron: String = ""
    }

    /**
     * These rows carry no id, and ActivityDetailArticles hides its like control when the id extra
     * is empty.
     */
    class ArticalesDataBean {
        var image: String = ""
        var title: String = ""
        var content: String = ""
        var created: String = ""
        var like_count: String = ""
    }
}
