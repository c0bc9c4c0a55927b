// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registry:
// the legend: one entry per data set, its colour drawn as a short line (LINE, the one legend form
// here).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { LINE }

    /** LINE is the one form here, so form is not kept. */
    public void setForm(LegendForm form) {
    }
}
