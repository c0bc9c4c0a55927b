// Stand-in for AChartEngine (org.achartengine), not served by the registry: the series of one
// chart, in the order they were added (series i is drawn with renderer i).
package org.achartengine.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new CopyOnWriteArrayList<>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }

    public void addAllSeries(List<XYSeries> all) {
        series.addAll(all);
    }

    public void clear() {
        series.clear();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public int getSeriesCount() {
        return series.size();
    }
}
