// Stand-in for MPAndroidChart's BarChart: draws its data sets as (grouped) bars on a Canvas between its axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends Chart<BarData> {
    private static final int Y_STEPS = 5;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ValueFormatter axisFormatter = new ValueFormatter();
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom;
    private boolean drawBarShadow;
    private boolean drawGridBackground;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public BarData getBarData() {
        return getData();
    }

    /** Places the data sets' bars side by side in groups starting at fromX (see BarData.groupBars). */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        getData().groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    /** Zoom gestures are not offered by this stand-in; the settings are kept. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Draws a full-height shade behind every bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    /** Fills the plot area with a light grey. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    @Override
    protected List<LegendEntry> dataLegendEntries() {
        List<LegendEntry> entries = new ArrayList<>();
        for (BarDataSet set : getData().getDataSets()) {
            LegendEntry entry = new LegendEntry();
            entry.label = set.getLabel();
            entry.formColor = set.getColor();
            entries.add(entry);
        }
        return entries;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        BarData data = getData();
        float barWidth = data.getBarWidth();
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE, dataYMin = 0f, dataYMax = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                dataXMin = Math.min(dataXMin, e.getX() - barWidth / 2f);
                dataXMax = Math.max(dataXMax, e.getX() + barWidth / 2f);
                dataYMin = Math.min(dataYMin, e.getY());
                dataYMax = Math.max(dataYMax, e.getY());
            }
        }
        float x0 = xAxis.minOr(dataXMin), x1 = xAxis.maxOr(dataXMax);
        float y0 = axisLeft.minOr(dataYMin), y1 = axisLeft.maxOr(dataYMax);
        if (x1 <= x0) x1 = x0 + 1f;
        if (y1 <= y0) y1 = y0 + 1f;

        textPaint.setTextSize(dp(10));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTypeface(Typeface.DEFAULT);
        float line = textPaint.getFontSpacing();
        float labelWidth = Math.max(textPaint.measureText(axisFormatter.getFormattedValue(y0)),
                textPaint.measureText(axisFormatter.getFormattedValue(y1))) + dp(4);
        RectF plot = new RectF(area);
        plot.top += line;
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) plot.left += labelWidth;
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) plot.right -= labelWidth;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) plot.bottom -= line;
        if (plot.width() <= 0f || plot.height() <= 0f) return;

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        paint.setStrokeWidth(dp(1));
        float xStep = xAxis.getGranularity() > 0f ? xAxis.getGranularity() : 1f;
        float labelShift = xAxis.isCenterAxisLabelsEnabled() ? xStep / 2f : 0f;
        for (float x = (float) Math.ceil(x0 / xStep) * xStep; x <= x1; x += xStep) {
            float px = px(x, x0, x1, plot);
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.rgb(224, 224, 224));
                canvas.drawLine(px, plot.top, px, plot.bottom, paint);
            }
            if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && x + labelShift <= x1) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(axisFormatter.getFormattedValue(x), px(x + labelShift, x0, x1, plot),
                        plot.bottom + line - textPaint.descent(), textPaint);
            }
        }
        // Six labels split the range evenly, so they can show unrounded values; MPAndroidChart
        // rounds its y axis steps and takes their number from the axis's label count setting.
        for (int k = 0; k <= Y_STEPS; k++) {
            float y = y0 + (y1 - y0) * k / Y_STEPS;
            float py = py(y, y0, y1, plot);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.rgb(224, 224, 224));
                canvas.drawLine(plot.left, py, plot.right, py, paint);
            }
            String label = axisFormatter.getFormattedValue(y);
            if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, plot.left - dp(2), py + line / 3f, textPaint);
            }
            if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, plot.right + dp(2), py + line / 3f, textPaint);
            }
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, paint);
        }

        float base = py(Math.max(y0, Math.min(0f, y1)), y0, y1, plot);
        canvas.save();
        canvas.clipRect(plot.left, area.top, plot.right, plot.bottom);
        for (BarDataSet set : data.getDataSets()) {
            int shown = (int) Math.ceil(set.getEntryCount() * phaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry e = set.getEntries().get(i);
                float left = px(e.getX() - barWidth / 2f, x0, x1, plot);
                float right = px(e.getX() + barWidth / 2f, x0, x1, plot);
                float top = py(e.getY() * phaseY, y0, y1, plot);
                if (drawBarShadow) {
                    // A fixed translucent black, where MPAndroidChart uses each data set's bar
                    // shadow color.
                    paint.setColor(Color.argb(40, 0, 0, 0));
                    canvas.drawRect(left, plot.top, right, plot.bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
                if (set.getValueTextSize() > 0f) {
                    textPaint.setTextSize(dp(set.getValueTextSize()));
                    // Value text is always dark grey here; MPAndroidChart takes each data set's
                    // value text color.
                    textPaint.setColor(Color.DKGRAY);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()),
                            (left + right) / 2f, Math.min(top, base) - dp(2), textPaint);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                }
            }
        }
        canvas.restore();
    }

    private static float px(float x, float x0, float x1, RectF plot) {
        return plot.left + (x - x0) / (x1 - x0) * plot.width();
    }

    private static float py(float y, float y0, float y1, RectF plot) {
        return plot.bottom - (y - y0) / (y1 - y0) * plot.height();
    }
}
