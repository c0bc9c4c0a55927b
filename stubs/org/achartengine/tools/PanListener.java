// Stand-in for AChartEngine (org.achartengine), not served by the registry: told of each pan
// applied to a chart.
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
