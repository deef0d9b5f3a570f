package com.bridavik.nutrition.models

/** The plans reply; the app reads none of its fields. */
class PlansBean
