// Stand-in for MPAndroidChart's Description: the chart caption's on/off switch (the callers only switch it off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
