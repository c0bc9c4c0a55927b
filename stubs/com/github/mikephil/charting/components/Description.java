// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registry:
// the chart's description text (drawn at the bottom right while enabled).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private final String text = "Description Label";

    public String getText() {
        return text;
    }
}
