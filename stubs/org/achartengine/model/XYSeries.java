// Stand-in for AChartEngine (org.achartengine), not served by the registry: a named list of
// (x, y) points. Points are added from worker threads while the chart draws them on the UI
// thread, so every access is synchronized.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private String title;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    /** Largest x; -Double.MAX_VALUE while the series is empty. */
    public synchronized double getMaxX() {
        double max = -Double.MAX_VALUE;
        for (double[] p : points) max = Math.max(max, p[0]);
        return max;
    }

    /** Copies the points, so a drawing pass is not disturbed by points added meanwhile. */
    public synchronized double[][] getPoints() {
        return points.toArray(new double[0][]);
    }

    public synchronized void clear() {
        points.clear();
    }

    public void clearSeriesValues() {
        clear();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
