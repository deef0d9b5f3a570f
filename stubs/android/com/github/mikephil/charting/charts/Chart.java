// Stand-in for MPAndroidChart's Chart: the base view of the charts (data, legend, description, animation, no-data text).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    /** Share of the data drawn along x and y, 0..1 while an animation runs. */
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Grows the values from zero over the given time. */
    public void animateY(int durationMillis) {
        animatePhase(durationMillis, false);
    }

    /** Reveals the entries from left to right and grows their values, each over its own time. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(durationMillisX, true);
        animatePhase(durationMillisY, false);
    }

    private void animatePhase(int durationMillis, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        // No interpolator is set, so the phase follows ValueAnimator's default
        // accelerate-decelerate curve; MPAndroidChart's animate calls without an easing argument
        // run linearly.
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            if (x) phaseX = value; else phaseY = value;
            invalidate();
        });
        animator.start();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The legend rows the data gives when no custom ones are set. */
    protected abstract List<LegendEntry> dataLegendEntries();

    protected abstract void drawData(Canvas canvas, RectF area);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The no-data text also shows when data is set but holds no entries, unlike
        // MPAndroidChart, which shows it only when no data is set.
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setTextSize(dp(12));
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", area.centerX(), area.centerY(), textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        // The description is never drawn here, whereas MPAndroidChart draws its text in the bottom
        // right corner when it is enabled.
        area.bottom -= drawLegend(canvas, area);
        drawData(canvas, area);
    }

    /** Draws the legend along the bottom of area and returns the height it took. */
    private float drawLegend(Canvas canvas, RectF area) {
        if (!legend.isEnabled()) return 0f;
        List<LegendEntry> entries = legend.getCustom() != null ? legend.getCustom() : dataLegendEntries();
        int n = entries.size();
        if (n == 0) return 0f;
        textPaint.setTextSize(dp(11));
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT);
        float line = textPaint.getFontSpacing();
        float form = dp(8);
        float gap = dp(6);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float[] xs = new float[n];
        int[] rows = new int[n];
        float x = 0f;
        int row = 0;
        for (int i = 0; i < n; i++) {
            String label = entries.get(i).label == null ? "" : entries.get(i).label;
            float width = form + gap / 2 + textPaint.measureText(label) + gap * 2;
            if (vertical) {
                row = i;
            } else if (x > 0 && x + width > area.width()) {
                row++;
                x = 0f;
            }
            xs[i] = vertical ? 0f : x;
            rows[i] = row;
            x += width;
        }
        float height = (rows[n - 1] + 1) * line;
        float top = area.bottom - height;
        for (int i = 0; i < n; i++) {
            LegendEntry entry = entries.get(i);
            float left = area.left + xs[i];
            float rowTop = top + rows[i] * line;
            paint.setColor(entry.formColor);
            canvas.drawRect(left, rowTop + (line - form) / 2, left + form, rowTop + (line + form) / 2, paint);
            canvas.drawText(entry.label == null ? "" : entry.label, left + form + gap / 2,
                    rowTop + line - textPaint.descent(), textPaint);
        }
        return height;
    }
}
