package com.bridavik.nutrition.models

/** One nutrient row of the suggestions screen: its name, the intake and the recommended amount. */
class IntakeBean(var name: String, var intake: String, var remanded: String)
