// Stand-in for AChartEngine (org.achartengine), not served by the registry: a point of a series
// lies under the last touch of a chart (GraphicalView.getCurrentSeriesAndPoint). The code only
// asks whether there is one, so it holds nothing.
package org.achartengine.model;

public class SeriesSelection {
}
