package com.pririvo.physicstoolboxsuite;

/**
 * Linear map from axis values to pixels along an axis pixelLength pixels long: min falls on 0 and
 * max on pixelLength.
 */
class AxisScale {
    final double min;
    final double max;
    final double pixelLength;

    AxisScale(double min, double max, double pixelLength) {
        this.min = min;
        this.max = max;
        this.pixelLength = pixelLength;
    }

    double toPixel(double value) {
        return (value - min) / (max - min) * pixelLength;
    }
}
