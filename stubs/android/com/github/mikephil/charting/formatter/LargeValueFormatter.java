// Stand-in for MPAndroidChart's LargeValueFormatter: writes large values short, 1500 as "1.5k", 2000000 as "2m".
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class LargeValueFormatter extends ValueFormatter {
    private static final String[] SUFFIXES = {"", "k", "m", "b", "t"};
    /**
     * Keeps up to two decimals (123456 gives "123.46k"), while MPAndroidChart trims its text to
     * about five characters.
     */
    private final DecimalFormat format = new DecimalFormat("#.##");

    @Override
    public String getFormattedValue(float value) {
        double v = value;
        int i = 0;
        while (Math.abs(v) >= 1000 && i < SUFFIXES.length - 1) {
            v /= 1000;
            i++;
        }
        return format.format(v) + SUFFIXES[i];
    }
}
