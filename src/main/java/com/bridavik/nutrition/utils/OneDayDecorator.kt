/*
 * Implements DayViewDecorator. The calendar asks shouldDecorate about each day and applies
 * decorate's spans only to days that equal today's date.
 */
package com.bridavik.nutrition.utils

import android.app.Activity
import android.graphics.Typeface
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * Marks today in a calendar with a bold, larger number. The colour is left to the calendar, so
 * the number stays readable when today is also the picked day.
 */
class OneDayDecorator(@Suppress("UNUSED_PARAMETER") context: Activity?) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean = day == CalendarDay.today()

    override fun decorate(view: DayViewFacade) {
        // RelativeSizeSpan(1.2f) draws the number 20% larger than the calendar's own text size, so
        // 14sp shows as 16.8sp.
        view.addSpan(StyleSpan(Typeface.BOLD))
        view.addSpan(RelativeSizeSpan(1.2f))
    }
}
