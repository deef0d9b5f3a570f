/*
 * Configures a GradientDrawable once in init: rectangle shape, solid fill, the eight corner radii
 * that Utils.getRadius produces and, optionally, a stroke.
 */
package com.bridavik.nutrition.utils

import android.graphics.drawable.GradientDrawable

/**
 * A rectangle filled with shapeColor (0 = transparent) with the given corner radii. With
 * isValueCornerRadius it also draws an outline in strokeColor.
 */
class RoundView(
    shapeColor: Int,
    cornerRadius: FloatArray,
    isValueCornerRadius: Boolean = false,
    strokeColor: Int = 0
) : GradientDrawable() {

    init {
        setShape(RECTANGLE)
        setColor(shapeColor)
        setCornerRadii(cornerRadius)
        // The stroke is 2 px wide, not scaled by density, and is drawn only when
        // isValueCornerRadius is true.
        if (isValueCornerRadius) setStroke(2, strokeColor)
    }
}
