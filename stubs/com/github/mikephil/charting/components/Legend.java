// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registry:
// the legend: one entry per data set, its colour drawn in the legend form.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendForm form = LegendForm.SQUARE;

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
