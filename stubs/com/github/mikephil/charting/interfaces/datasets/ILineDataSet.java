// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registry:
// what the line chart reads from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();
    int getEntryCount();
    Entry getEntryForIndex(int index);
    int getColor();
    float getLineWidth();
    int getCircleColor();
    float getCircleRadius();
    boolean isDrawCircleHoleEnabled();
    int getValueTextColor();
    float getValueTextSize();
}
