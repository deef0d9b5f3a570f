package com.bridavik.nutrition.models

/** One avatar offered for a child: its drawable, whether it is picked, and its default name. */
class AvatarsBean(var icon: Int, var isSelected: Boolean, var name: String)
