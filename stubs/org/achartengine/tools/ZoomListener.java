// Stand-in for AChartEngine (org.achartengine), not served by the registry: told of each zoom
// applied to a chart.
package org.achartengine.tools;

public interface ZoomListener {
    void zoomApplied(ZoomEvent e);

    void zoomReset();
}
