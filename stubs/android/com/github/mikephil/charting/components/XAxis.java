// Stand-in for MPAndroidChart's XAxis: the horizontal axis along the bottom of a bar chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
