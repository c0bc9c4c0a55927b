// Stand-in for AChartEngine (org.achartengine), not served by the registry: the settings of one
// line chart (texts, colours, margins, axis ranges, pan/zoom) and the renderers of its series.
// An axis bound that was never set reads Double.MAX_VALUE (min) or -Double.MAX_VALUE (max); the
// chart then fits that bound to the data. The chart draws lines only, on one y scale, so the
// scale count and point size are taken and not kept. Legend fitting, clicks and external zoom
// change nothing here; they are kept because the Kotlin screens set them as properties, which
// needs their getters.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new CopyOnWriteArrayList<>();

    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private float chartTitleTextSize = 15;
    private float axisTitleTextSize = 12;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private int[] margins = {20, 30, 10, 20};
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private boolean showGrid;
    private boolean fitLegend;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private int yLabels = 5;
    private volatile double xAxisMin = Double.MAX_VALUE;
    private volatile double xAxisMax = -Double.MAX_VALUE;
    private volatile double yAxisMin = Double.MAX_VALUE;
    private volatile double yAxisMax = -Double.MAX_VALUE;
    private volatile boolean panXEnabled = true;
    private volatile boolean panYEnabled = true;
    private volatile boolean zoomXEnabled = true;
    private volatile boolean zoomYEnabled = true;
    private boolean clickEnabled;
    private boolean externalZoomEnabled;

    public XYMultipleSeriesRenderer() {
    }

    /** scaleNumber: how many y scales the chart has; all series here are drawn on one. */
    public XYMultipleSeriesRenderer(int scaleNumber) {
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeAllRenderers() {
        renderers.clear();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public String getChartTitle() { return chartTitle; }
    public void setChartTitle(String chartTitle) { this.chartTitle = chartTitle; }
    public String getXTitle() { return xTitle; }
    public void setXTitle(String xTitle) { this.xTitle = xTitle; }
    public String getYTitle() { return yTitle; }
    public void setYTitle(String yTitle) { this.yTitle = yTitle; }

    public float getChartTitleTextSize() { return chartTitleTextSize; }
    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
    public float getAxisTitleTextSize() { return axisTitleTextSize; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getLegendTextSize() { return legendTextSize; }
    public void setLegendTextSize(float size) { legendTextSize = size; }

    /** Margins in pixels: top, left, bottom, right. */
    public int[] getMargins() { return margins; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public int getMarginsColor() { return marginsColor; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public int getAxesColor() { return axesColor; }
    public void setAxesColor(int color) { axesColor = color; }
    public int getLabelsColor() { return labelsColor; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public boolean isShowGrid() { return showGrid; }
    public void setShowGrid(boolean showGrid) { this.showGrid = showGrid; }
    public boolean isFitLegend() { return fitLegend; }
    public void setFitLegend(boolean fit) { fitLegend = fit; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    /** How many labels the y axis shows; 0 shows none. */
    public int getYLabels() { return yLabels; }
    public void setYLabels(int count) { yLabels = count; }
    public void setPointSize(float size) { }

    public double getXAxisMin() { return xAxisMin; }
    public void setXAxisMin(double min) { xAxisMin = min; }
    public double getXAxisMax() { return xAxisMax; }
    public void setXAxisMax(double max) { xAxisMax = max; }
    public double getYAxisMin() { return yAxisMin; }
    public void setYAxisMin(double min) { yAxisMin = min; }
    public double getYAxisMax() { return yAxisMax; }
    public void setYAxisMax(double max) { yAxisMax = max; }

    public void setPanEnabled(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }
    public boolean isPanXEnabled() { return panXEnabled; }
    public boolean isPanYEnabled() { return panYEnabled; }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomXEnabled = x;
        zoomYEnabled = y;
    }
    public boolean isZoomXEnabled() { return zoomXEnabled; }
    public boolean isZoomYEnabled() { return zoomYEnabled; }

    public boolean isClickEnabled() { return clickEnabled; }
    public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
    public boolean isExternalZoomEnabled() { return externalZoomEnabled; }
    public void setExternalZoomEnabled(boolean enabled) { externalZoomEnabled = enabled; }
}
