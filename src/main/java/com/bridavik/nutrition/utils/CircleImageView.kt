/*
 * Draws an image through a circular clip. Each onDraw builds a circle path centred in the padded
 * content box, clips the canvas to it, lets AppCompatImageView draw as usual and then restores the
 * canvas.
 */
package com.bridavik.nutrition.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/** An ImageView that shows its drawable clipped to the largest circle its content area holds. */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clip = Path()

    override fun onDraw(canvas: Canvas) {
        // Example: a 200×100 view with 10 px padding on every side has a 180×80 content box, so
        // the circle is centred at (100, 50) with radius 40.
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        // The one Path is reused on every draw, so it must be reset first; addCircle appends, and
        // without the reset the old circles would pile up in the clip.
        clip.reset()
        clip.addCircle(
            paddingLeft + contentWidth / 2f, paddingTop + contentHeight / 2f,
            minOf(contentWidth, contentHeight) / 2f, Path.Direction.CW
        )
        // Restoring to the saved count removes the clip after the image is drawn, so whatever the
        // canvas draws next is not cut to the circle.
        val saved = canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restoreToCount(saved)
    }
}
