// Stand-in for MaterialCalendarView's DayViewFacade: collects the text spans and background a decorator gives a day.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {
    private final List<Object> spans = new ArrayList<>();
    private Drawable background;

    DayViewFacade() {
    }

    /** A span (e.g. a StyleSpan or ForegroundColorSpan) laid over the day's number. */
    public void addSpan(Object span) {
        spans.add(span);
    }

    /** Drawn behind the day, under the selection mark. */
    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }

    List<Object> getSpans() {
        return spans;
    }

    Drawable getBackground() {
        return background;
    }
}
