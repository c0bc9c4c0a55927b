// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registry:
// the x axis: where its labels go.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
