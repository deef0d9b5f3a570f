/*
 * The outer class has no fields; it only gives the shared row type a name.
 */
package com.bridavik.nutrition.models

import java.io.Serializable

/** The older name of the per-meal kcal rows; ChildDetailsNewBean.CategoryBean is one of these. */
class ChildDetailsBean {
    /**
     * Open so that ChildDetailsNewBean.CategoryBean can extend it, and Serializable so rows can go
     * into Intent extras.
     */
    open class CategoryBean : Serializable {
        var name: String = ""
        var content: String = ""
        var kcal: Int = 0
        var color: String = ""
        var image: String = ""
    }
}
