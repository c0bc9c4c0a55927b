/*
 * Describes a chart that plots periodically measured values over time: callers set a State (title,
 * axis and series-name resource ids, per-series colours) and a background, bracket a session with
 * notifyStart and notifyStop, append a Point per series index, and clear.
 */
package com.pririvo.physicstoolboxsuite.challengefrags;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An interface for plotting periodically measured data that changes over
 * time.
 * */
public interface Plot {
    class Point {
        public double x;
        public double y;

        public Point(double x, double y) {
            super();
            this.x = x;
            this.y = y;
        }
    }

    interface State {
        int getSeriesNames()[];

        int[][] getColors();

        int getChartTitleId();

        int getXTitleId();

        int getYTitleId();
    }

    void notifyStart(Context context);

    void notifyStop();

    void append(int index, Point point);

    void clear();

    void setBackground(Drawable drawable);

    void setState(State config);
}
