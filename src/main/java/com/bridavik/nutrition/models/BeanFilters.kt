package com.bridavik.nutrition.models

/** One entry of the foods' filter popup: its label, icon, and the request key it sets. */
class BeanFilters(var name: String, var icon: Int, var key: String, var isSelected: Boolean)
