// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registry: a View
// drawing each data set as a line through its entries, with circles and value texts at the
// points, x labels at the bottom, a left (and optional right) y axis with grid, a legend of
// lines and a description. Touch pans and zooms (see ChartTouchListener); a tap highlights the
// nearest entry.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;
import java.util.Locale;

public class LineChart extends View {
    private static final int LABELS = 5;

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density;

    private LineData data;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = true;
    // The entry a tap highlighted, or null.
    private Entry highlighted;
    private float phaseX = 1;
    // The visible range; reset to the data's range by setData.
    private float minX, maxX, minY, maxY;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setOnTouchListener(new ChartTouchListener(this));
    }

    public void setData(LineData data) {
        // Passing null throws here at data.getDataSets() in this stub, unlike MPAndroidChart,
        // where setData(null) is accepted and the chart shows its no-data text.
        this.data = data;
        highlighted = null;
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            minX = minY = 0;
            maxX = maxY = 1;
        }
        if (maxX == minX) {
            maxX = minX + 1;
        }
        float pad = maxY == minY ? 1 : (maxY - minY) * 0.1f;
        minY -= pad;
        maxY += pad;
        invalidate();
    }

    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Description getDescription() { return description; }

    public void setOnChartGestureListener(OnChartGestureListener l) { gestureListener = l; }
    public OnChartGestureListener getOnChartGestureListener() { return gestureListener; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }

    public boolean isTouchEnabled() { return touchEnabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public boolean isScaleEnabled() { return scaleEnabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setDrawGridBackground(boolean draw) { drawGridBackground = draw; }

    /**
     * Removes the highlight. highs is not read: the code passes null only, and a tap highlights
     * through selectAt.
     */
    public void highlightValues(Highlight[] highs) {
        highlighted = null;
        invalidate();
    }

    /** Draws the lines growing from left to right over durationMillis. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing::ease);
        animator.addUpdateListener(a -> {
            phaseX = (Float) a.getAnimatedValue();
            invalidate();
        });
        phaseX = 0;
        animator.start();
    }

    /** Moves the visible range by a drag of (dx, dy) pixels. */
    public void translate(float dx, float dy) {
        if (content.isEmpty()) return;
        float sx = -dx * (maxX - minX) / content.width();
        float sy = dy * (maxY - minY) / content.height();
        minX += sx;
        maxX += sx;
        minY += sy;
        maxY += sy;
        invalidate();
    }

    /** Zooms by the given factors (above 1 zooms in) around the pixel (focusX, focusY). */
    public void zoom(float scaleX, float scaleY, float focusX, float focusY) {
        if (content.isEmpty()) return;
        float fx = minX + (focusX - content.left) * (maxX - minX) / content.width();
        float fy = maxY - (focusY - content.top) * (maxY - minY) / content.height();
        minX = fx - (fx - minX) / scaleX;
        maxX = fx + (maxX - fx) / scaleX;
        minY = fy - (fy - minY) / scaleY;
        maxY = fy + (maxY - fy) / scaleY;
        invalidate();
    }

    /** Highlights the entry nearest the tapped pixel and tells the selection listener. */
    public void selectAt(float px, float py) {
        Entry best = null;
        // In this stub a tap selects only an entry within 48 dp of the touch point.
        // MPAndroidChart's default maximum highlight distance is 500 dp.
        double bestDistance = 48 * density;
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    double d = Math.hypot(toX(e.getX()) - px, toY(e.getY()) - py);
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = e;
                    }
                }
            }
        }
        highlighted = best;
        invalidate();
        if (selectionListener != null) {
            if (best == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(best, new Highlight());
            }
        }
    }

    private float toX(float x) {
        return content.left + (x - minX) * content.width() / (maxX - minX);
    }

    private float toY(float y) {
        return content.bottom - (y - minY) * content.height() / (maxY - minY);
    }

    private static String label(float v, float range) {
        int decimals = range >= 50 ? 0 : range >= 5 ? 1 : 2;
        return String.format(Locale.US, "%." + decimals + "f", v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = 10 * density;
        paint.setTextSize(textSize);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float yLabelWidth = paint.measureText(label(-maxY * 10, maxY - minY)) + 6 * density;
        float legendHeight = legend.isEnabled() ? textSize * 2 : 0;
        content.set(getPaddingLeft() + (axisLeft.isEnabled() ? yLabelWidth : 8 * density),
                getPaddingTop() + 10 * density,
                getWidth() - getPaddingRight() - (axisRight.isEnabled() ? yLabelWidth : 8 * density),
                getHeight() - getPaddingBottom() - legendHeight
                        - (xAxis.isEnabled() ? textSize * 1.8f : 0));
        if (content.width() <= 0 || content.height() <= 0) {
            content.setEmpty();
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        // Grid lines and y labels.
        paint.setStrokeWidth(1);
        // In this stub the y labels split the visible range into five equal steps, so their values
        // are not rounded. MPAndroidChart rounds label values to evenly spaced, readable numbers.
        // The x labels below follow the same scheme.
        for (int i = 0; i <= LABELS; i++) {
            float y = minY + (maxY - minY) * i / LABELS;
            float sy = toY(y);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            paint.setPathEffect(axisLeft.isGridDashedLineEnabled()
                    ? new DashPathEffect(new float[]{axisLeft.getGridDash()[0], axisLeft.getGridDash()[1]}, axisLeft.getGridDash()[2]) : null);
            Path line = new Path();
            line.moveTo(content.left, sy);
            line.lineTo(content.right, sy);
            canvas.drawPath(line, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            if (axisLeft.isEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label(y, maxY - minY), content.left - 3 * density, sy + textSize / 3, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setColor(axisRight.getTextColor());
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label(y, maxY - minY), content.right + 3 * density, sy + textSize / 3, paint);
            }
        }
        if (axisLeft.isDrawZeroLineEnabled() && minY < 0 && maxY > 0) {
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(density);
            canvas.drawLine(content.left, toY(0), content.right, toY(0), paint);
        }
        // x labels.
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            // Only x labels are drawn here; this stub draws no vertical grid lines.
            // MPAndroidChart's x axis draws grid lines by default.
            for (int i = 0; i <= LABELS; i++) {
                float x = minX + (maxX - minX) * i / LABELS;
                canvas.drawText(label(x, maxX - minX), toX(x), content.bottom + textSize * 1.3f, paint);
            }
        }

        // Data sets, clipped to the content area; phaseX cuts each line while animating.
        List<ILineDataSet> sets = data.getDataSets();
        float lastX = minX + (maxX - minX) * phaseX;
        canvas.save();
        canvas.clipRect(content.left - 12 * density, content.top - 12 * density, content.right + 12 * density, content.bottom);
        for (ILineDataSet set : sets) {
            Path path = new Path();
            int drawn = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (phaseX < 1 && e.getX() > lastX) break;
                if (drawn++ == 0) path.moveTo(toX(e.getX()), toY(e.getY()));
                else path.lineTo(toX(e.getX()), toY(e.getY()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(set.getValueTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < drawn; i++) {
                Entry e = set.getEntryForIndex(i);
                float sx = toX(e.getX()), sy = toY(e.getY());
                float r = set.getCircleRadius() * density;
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(sx, sy, r, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(sx, sy, r / 2, paint);
                }
                paint.setColor(set.getValueTextColor());
                canvas.drawText(label(e.getY(), maxY - minY), sx, sy - r - 3 * density, paint);
            }
        }
        canvas.restore();

        // Highlight cross.
        if (highlighted != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.rgb(255, 187, 115));
            canvas.drawLine(toX(highlighted.getX()), content.top, toX(highlighted.getX()), content.bottom, paint);
            canvas.drawLine(content.left, toY(highlighted.getY()), content.right, toY(highlighted.getY()), paint);
        }

        // Legend: one line and label per data set.
        paint.setTextSize(textSize);
        if (legend.isEnabled()) {
            float x = content.left;
            float y = getHeight() - getPaddingBottom() - textSize * 0.6f;
            paint.setTextAlign(Paint.Align.LEFT);
            for (ILineDataSet set : sets) {
                paint.setColor(set.getColor());
                paint.setStyle(Paint.Style.FILL);
                float mid = y - textSize / 3;
                paint.setStrokeWidth(3 * density);
                // In this stub the legend always draws each data set's colour as a short line.
                // MPAndroidChart's default legend form is a square, and setForm can change it
                // there.
                canvas.drawLine(x, mid, x + textSize, mid, paint);
                x += textSize * 1.5f;
                String text = set.getLabel() == null ? "" : set.getLabel();
                paint.setColor(legend.getTextColor());
                canvas.drawText(text, x, y, paint);
                x += paint.measureText(text) + textSize;
            }
        }
        if (description.isEnabled()) {
            paint.setColor(description.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right, getHeight() - getPaddingBottom() - textSize * 0.6f, paint);
        }
    }
}
