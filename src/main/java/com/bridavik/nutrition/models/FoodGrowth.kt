package com.bridavik.nutrition.models

/** One meal's share of the day's kcal, as a percentage in text. */
class FoodGrowth(var name: String, var value: String)
