// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registry:
// a y axis (left or right) with its grid settings. This stand-in keeps no limit lines, so
// removeAllLimitLines has none to remove and setDrawLimitLinesBehindData none to place.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private float dashLength;
    private float dashSpace;
    private float dashPhase;
    private boolean gridDashed;
    private boolean drawZeroLine;

    public void removeAllLimitLines() {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashed = true;
        dashLength = lineLength;
        dashSpace = spaceLength;
        dashPhase = phase;
    }

    public boolean isGridDashedLineEnabled() {
        return gridDashed;
    }

    public float[] getGridDash() {
        return new float[]{dashLength, dashSpace, dashPhase};
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public void setDrawZeroLine(boolean draw) {
        drawZeroLine = draw;
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
    }
}
