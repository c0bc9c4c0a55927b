// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registry:
// the touch handling of a LineChart: drag pans, pinch and double tap zoom, a tap selects the
// nearest entry; each gesture is reported to the chart's OnChartGestureListener.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.LineChart;

public class ChartTouchListener implements View.OnTouchListener {
    public enum ChartGesture { NONE, DRAG, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }

    private final LineChart chart;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    private final int touchSlop;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public ChartTouchListener(LineChart chart) {
        this.chart = chart;
        touchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
        gestures = new GestureDetector(chart.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastGesture = ChartGesture.SINGLE_TAP;
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) l.onChartSingleTapped(e);
                // Every single tap selects the nearest entry here. MPAndroidChart selects on tap
                // only while highlighting per tap is enabled.
                chart.selectAt(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                lastGesture = ChartGesture.DOUBLE_TAP;
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) l.onChartDoubleTapped(e);
                // Double tap zooms by 1.4 on both axes whenever scaling is on. MPAndroidChart's
                // double tap also needs double-tap zoom enabled and data with entries, and zooms
                // each axis only if that axis's own scaling is on.
                if (chart.isScaleEnabled()) {
                    chart.zoom(1.4f, 1.4f, e.getX(), e.getY());
                    if (l != null) l.onChartScale(e, 1.4f, 1.4f);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                lastGesture = ChartGesture.LONG_PRESS;
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) l.onChartLongPressed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastGesture = ChartGesture.FLING;
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) l.onChartFling(e1, e2, velocityX, velocityY);
                return true;
            }
        });
        scaler = new ScaleGestureDetector(chart.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!chart.isScaleEnabled()) return false;
                lastGesture = ChartGesture.PINCH_ZOOM;
                float f = detector.getScaleFactor();
                chart.zoom(f, f, detector.getFocusX(), detector.getFocusY());
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) l.onChartScale(null, f, f);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (!chart.isTouchEnabled()) {
            return false;
        }
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (l != null) l.onChartGestureStart(e, lastGesture);
            lastGesture = ChartGesture.NONE;
            downX = lastX = e.getX();
            downY = lastY = e.getY();
            dragging = false;
        }
        scaler.onTouchEvent(e);
        gestures.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() == 1 && !scaler.isInProgress() && chart.isDragEnabled()) {
                    if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        float dx = e.getX() - lastX, dy = e.getY() - lastY;
                        lastGesture = ChartGesture.DRAG;
                        chart.translate(dx, dy);
                        if (l != null) l.onChartTranslate(e, dx, dy);
                    }
                }
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = e.getActionIndex() == 0 ? 1 : 0;
                lastX = e.getX(remaining);
                lastY = e.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (l != null) l.onChartGestureEnd(e, lastGesture);
                break;
        }
        return true;
    }
}
