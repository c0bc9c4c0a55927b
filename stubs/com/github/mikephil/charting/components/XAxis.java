// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registry:
// the x axis. Its labels go below the chart (BOTTOM, the one position here).
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { BOTTOM }

    /** BOTTOM is the one position here, so position is not kept. */
    public void setPosition(XAxisPosition position) {
    }
}
