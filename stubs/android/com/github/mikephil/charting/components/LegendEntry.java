// Stand-in for MPAndroidChart's LegendEntry: one legend row, a colour swatch and its label.
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
    public int formColor;
    /** Swatch size in dp; NaN takes the legend's default. */
    public float formLineWidth = Float.NaN;
}
