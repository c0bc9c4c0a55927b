// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registry:
// a highlighted entry, handed to OnChartValueSelectedListener with the entry itself. The code
// reads nothing from it, so it holds nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
