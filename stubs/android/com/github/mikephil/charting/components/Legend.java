// Stand-in for MPAndroidChart's Legend: the colour key under a chart, from its data or from custom entries.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private List<LegendEntry> custom;

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    /** Shows these entries instead of the ones taken from the chart's data. */
    public void setCustom(List<LegendEntry> entries) {
        custom = new ArrayList<>(entries);
    }

    /** The custom entries, or null when the chart's data gives them. */
    public List<LegendEntry> getCustom() {
        return custom;
    }
}
