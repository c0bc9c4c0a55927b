// Stand-in for AChartEngine (org.achartengine), not served by the registry: a View drawing the
// series of a dataset as polylines inside the axis range of its renderer, with a title, axes,
// labels, grid and legend. Dragging pans and pinching zooms the axes the renderer allows; the
// listeners are told of each step. repaint() may be called from any thread.
package org.achartengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws line series straight from the dataset and renderer, with no point markers, zoom buttons or
 * chart object behind it, where the AChartEngine view wraps an AbstractChart that does the
 * drawing. Pans and pinches write new axis bounds into the renderer with no pan or zoom limits
 * applied.
 */
@SuppressLint("ViewConstructor")
public class GraphicalView extends View {
    /** A touch this close (in pixels) to a drawn point selects it. */
    private static final float SELECTION_RADIUS = 40;
    private static final int X_LABELS = 5;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final List<ZoomListener> zoomListeners = new CopyOnWriteArrayList<>();
    private final List<PanListener> panListeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    // What the last drawing pass used, so touches map back to values.
    private final RectF plot = new RectF();
    private double minX, maxX, minY, maxY;
    private float touchX = -1, touchY = -1;
    private float lastMoveX, lastMoveY;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Redraws the chart; safe to call from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /**
     * Both flags are ignored: this view has no zoom buttons, so the listener hears pinch zooms
     * only, while AChartEngine attaches it to the buttons or to the pinch according to the flags.
     */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
        zoomListeners.add(listener);
    }

    public void addPanListener(PanListener listener) {
        panListeners.add(listener);
    }

    /** A selection when a drawn point lies within reach of the last touch, else null. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (touchX < 0 || plot.isEmpty()) {
            return null;
        }
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            for (double[] p : dataset.getSeriesAt(s).getPoints()) {
                if (Math.hypot(toScreenX(p[0]) - touchX, toScreenY(p[1]) - touchY) <= SELECTION_RADIUS) {
                    // The selection is empty here, while AChartEngine fills in the series index,
                    // the point index and the x and y values.
                    return new SeriesSelection();
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = lastMoveX = event.getX();
                touchY = lastMoveY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    pan(event.getX() - lastMoveX, event.getY() - lastMoveY);
                }
                lastMoveX = event.getX();
                lastMoveY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the pan from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastMoveX = event.getX(remaining);
                lastMoveY = event.getY(remaining);
                break;
        }
        super.onTouchEvent(event);
        // Every touch is consumed even when pan and zoom are both disabled, while AChartEngine
        // passes the event to View in that case.
        return true;
    }

    private void pan(float dx, float dy) {
        if (plot.isEmpty() || (dx == 0 && dy == 0)) {
            return;
        }
        boolean panned = false;
        if (renderer.isPanXEnabled() && dx != 0) {
            double shift = -dx * (maxX - minX) / plot.width();
            minX += shift;
            maxX += shift;
            renderer.setXAxisMin(minX);
            renderer.setXAxisMax(maxX);
            panned = true;
        }
        if (renderer.isPanYEnabled() && dy != 0) {
            double shift = dy * (maxY - minY) / plot.height();
            minY += shift;
            maxY += shift;
            renderer.setYAxisMin(minY);
            renderer.setYAxisMax(maxY);
            panned = true;
        }
        if (panned) {
            for (PanListener l : panListeners) {
                l.panApplied();
            }
            invalidate();
        }
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (plot.isEmpty() || factor == 1 || (!renderer.isZoomXEnabled() && !renderer.isZoomYEnabled())) {
            return;
        }
        if (renderer.isZoomXEnabled()) {
            double focus = minX + (focusX - plot.left) * (maxX - minX) / plot.width();
            minX = focus - (focus - minX) / factor;
            maxX = focus + (maxX - focus) / factor;
            renderer.setXAxisMin(minX);
            renderer.setXAxisMax(maxX);
        }
        if (renderer.isZoomYEnabled()) {
            double focus = maxY - (focusY - plot.top) * (maxY - minY) / plot.height();
            minY = focus - (focus - minY) / factor;
            maxY = focus + (maxY - focus) / factor;
            renderer.setYAxisMin(minY);
            renderer.setYAxisMax(maxY);
        }
        ZoomEvent event = new ZoomEvent(factor > 1);
        for (ZoomListener l : zoomListeners) {
            l.zoomApplied(event);
        }
        invalidate();
    }

    private float toScreenX(double x) {
        return (float) (plot.left + (x - minX) * plot.width() / (maxX - minX));
    }

    private float toScreenY(double y) {
        return (float) (plot.bottom - (y - minY) * plot.height() / (maxY - minY));
    }

    /** Takes the renderer's bounds, fitting unset ones to the data. */
    private void computeRange(double[][][] all) {
        double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
        double dataMinY = Double.MAX_VALUE, dataMaxY = -Double.MAX_VALUE;
        for (double[][] points : all) {
            for (double[] p : points) {
                dataMinX = Math.min(dataMinX, p[0]);
                dataMaxX = Math.max(dataMaxX, p[0]);
                dataMinY = Math.min(dataMinY, p[1]);
                dataMaxY = Math.max(dataMaxY, p[1]);
            }
        }
        minX = renderer.getXAxisMin() != Double.MAX_VALUE ? renderer.getXAxisMin() : dataMinX;
        maxX = renderer.getXAxisMax() != -Double.MAX_VALUE ? renderer.getXAxisMax() : dataMaxX;
        minY = renderer.getYAxisMin() != Double.MAX_VALUE ? renderer.getYAxisMin() : dataMinY;
        maxY = renderer.getYAxisMax() != -Double.MAX_VALUE ? renderer.getYAxisMax() : dataMaxY;
        if (minX == Double.MAX_VALUE || maxX == -Double.MAX_VALUE) {
            minX = 0;
            maxX = 10;
        }
        if (minY == Double.MAX_VALUE || maxY == -Double.MAX_VALUE) {
            minY = 0;
            maxY = 10;
        }
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            double pad = minY == 0 ? 1 : Math.abs(minY) * 0.1;
            minY -= pad;
            maxY = minY + 2 * pad;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int[] m = renderer.getMargins();
        int count = dataset.getSeriesCount();
        double[][][] all = new double[count][][];
        boolean anyTitle = false;
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            all[s] = series.getPoints();
            anyTitle |= series.getTitle() != null && !series.getTitle().trim().isEmpty();
        }
        computeRange(all);

        boolean hasChartTitle = renderer.getChartTitle() != null && !renderer.getChartTitle().isEmpty();
        float legendHeight = anyTitle ? renderer.getLegendTextSize() * 1.6f : 0;
        float xTitleHeight = isEmpty(renderer.getXTitle()) ? 0 : renderer.getAxisTitleTextSize() * 1.3f;
        float yTitleWidth = isEmpty(renderer.getYTitle()) ? 0 : renderer.getAxisTitleTextSize() * 1.3f;
        plot.set(m[1] + yTitleWidth,
                m[0] + (hasChartTitle ? renderer.getChartTitleTextSize() * 1.4f : 0),
                w - m[3],
                h - m[2] - legendHeight - xTitleHeight - renderer.getLabelsTextSize() * 1.4f);
        if (plot.width() <= 0 || plot.height() <= 0) {
            plot.setEmpty();
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(0, 0, w, h, paint);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }

        // Grid and labels.
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setStrokeWidth(1);
        // There are always five intervals, and so six labels, on x, since this renderer has no x
        // label count to set as the AChartEngine setXLabels does.
        for (int i = 0; i <= X_LABELS; i++) {
            double x = minX + (maxX - minX) * i / X_LABELS;
            float sx = toScreenX(x);
            if (renderer.isShowGrid()) {
                paint.setColor(0x66888888);
                canvas.drawLine(sx, plot.top, sx, plot.bottom, paint);
            }
            paint.setColor(renderer.getLabelsColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(format(x, maxX - minX), sx, plot.bottom + renderer.getLabelsTextSize() * 1.2f, paint);
        }
        int yLabels = renderer.getYLabels();
        for (int i = 0; yLabels > 0 && i <= yLabels; i++) {
            double y = minY + (maxY - minY) * i / yLabels;
            float sy = toScreenY(y);
            if (renderer.isShowGrid()) {
                paint.setColor(0x66888888);
                canvas.drawLine(plot.left, sy, plot.right, sy, paint);
            }
            paint.setColor(renderer.getLabelsColor());
            Paint.Align align = renderer.getYLabelsAlign();
            paint.setTextAlign(align);
            float lx = align == Paint.Align.LEFT ? plot.left + 4 : plot.left - 4;
            canvas.drawText(format(y, maxY - minY), lx, sy - 2, paint);
        }

        // Axes.
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

        // Titles.
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        if (hasChartTitle) {
            paint.setTextSize(renderer.getChartTitleTextSize());
            canvas.drawText(renderer.getChartTitle(), w / 2f, m[0] + renderer.getChartTitleTextSize(), paint);
        }
        paint.setTextSize(renderer.getAxisTitleTextSize());
        if (xTitleHeight > 0) {
            canvas.drawText(renderer.getXTitle(), plot.centerX(),
                    plot.bottom + renderer.getLabelsTextSize() * 1.4f + renderer.getAxisTitleTextSize(), paint);
        }
        if (yTitleWidth > 0) {
            canvas.save();
            canvas.rotate(-90, m[1] + renderer.getAxisTitleTextSize(), plot.centerY());
            canvas.drawText(renderer.getYTitle(), m[1] + renderer.getAxisTitleTextSize(), plot.centerY(), paint);
            canvas.restore();
        }

        // Series, clipped to the plot area.
        canvas.save();
        canvas.clipRect(plot);
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        for (int s = 0; s < count; s++) {
            XYSeriesRenderer r = s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s) : new XYSeriesRenderer();
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r.getLineWidth());
            path.reset();
            double[][] points = all[s];
            for (int i = 0; i < points.length; i++) {
                float sx = toScreenX(points[i][0]), sy = toScreenY(points[i][1]);
                if (i == 0) {
                    path.moveTo(sx, sy);
                } else {
                    path.lineTo(sx, sy);
                }
            }
            canvas.drawPath(path, paint);
        }
        canvas.restore();

        // Legend: a colour stroke and the title of each titled series.
        if (legendHeight > 0) {
            paint.setTextSize(renderer.getLegendTextSize());
            paint.setTextAlign(Paint.Align.LEFT);
            float x = plot.left;
            float y = h - m[2] - renderer.getLegendTextSize() * 0.4f;
            for (int s = 0; s < count; s++) {
                String title = dataset.getSeriesAt(s).getTitle();
                if (isEmpty(title) || title.trim().isEmpty()) {
                    continue;
                }
                XYSeriesRenderer r = s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s) : new XYSeriesRenderer();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Math.max(2, r.getLineWidth()));
                paint.setColor(r.getColor());
                float mid = y - renderer.getLegendTextSize() / 3;
                canvas.drawLine(x, mid, x + renderer.getLegendTextSize(), mid, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(renderer.getLabelsColor());
                x += renderer.getLegendTextSize() * 1.3f;
                canvas.drawText(title, x, y, paint);
                x += paint.measureText(title) + renderer.getLegendTextSize();
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Fewer decimals for wider ranges: 0.25 over a range of 2, but 120 over a range of 500. */
    private static String format(double v, double range) {
        int decimals = range >= 50 ? 0 : range >= 5 ? 1 : range >= 0.5 ? 2 : 3;
        return String.format(Locale.US, "%." + decimals + "f", v);
    }
}
