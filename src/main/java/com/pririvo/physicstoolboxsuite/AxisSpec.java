package com.pririvo.physicstoolboxsuite;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Ticks and tick labels of one chart axis over [min, max]. Major ticks fall on a round step (1, 2
 * or 5 times a power of ten) chosen to give about five to ten labels, with four minor ticks
 * between two major ones (one for a step of 2). Labels on a multiple of five steps are priority
 * labels, which AxisLabelDrawer keeps when labels crowd.
 */
class AxisSpec {

    enum AxisUnit {
        FREQ(0),
        DB(1),
        TIME(2);

        private final int labelIndex;

        AxisUnit(int labelIndex) {
            this.labelIndex = labelIndex;
        }

        int getLabelIndex() {
            return labelIndex;
        }
    }

    private final AxisUnit unit;
    final double[] majorTicks;
    final double[] minorTicks;
    final String[] tickLabels;
    final char[][] tickLabelText;
    private final boolean[] priority;

    AxisSpec(AxisUnit unit, double min, double max) {
        this.unit = unit;
        double low = Math.min(min, max);
        double high = Math.max(min, max);
        double span = high - low > 0 ? high - low : 1;

        double magnitude = Math.pow(10, Math.floor(Math.log10(span / 5)));
        double step = magnitude;
        if (span / step > 10) step = 2 * magnitude;
        if (span / step > 10) step = 5 * magnitude;
        if (span / step > 10) step = 10 * magnitude;
        int minorPerMajor = (Math.round(step / magnitude) == 2) ? 2 : 5;
        int decimals = Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9));

        List<Double> major = new ArrayList<>();
        List<Double> minor = new ArrayList<>();
        double minorStep = step / minorPerMajor;
        long first = (long) Math.ceil(low / minorStep - 1e-9);
        long last = (long) Math.floor(high / minorStep + 1e-9);
        for (long i = first; i <= last; i++) {
            if (i % minorPerMajor == 0) major.add(i * minorStep);
            else minor.add(i * minorStep);
        }

        majorTicks = toArray(major);
        minorTicks = toArray(minor);
        tickLabels = new String[majorTicks.length];
        tickLabelText = new char[majorTicks.length][];
        priority = new boolean[majorTicks.length];
        for (int i = 0; i < majorTicks.length; i++) {
            tickLabels[i] = String.format(Locale.ROOT, "%." + decimals + "f", majorTicks[i]);
            tickLabelText[i] = tickLabels[i].toCharArray();
            priority[i] = Math.round(majorTicks[i] / step) % 5 == 0;
        }
    }

    private static double[] toArray(List<Double> values) {
        double[] array = new double[values.size()];
        for (int i = 0; i < array.length; i++) array[i] = values.get(i);
        return array;
    }

    AxisUnit getUnit() {
        return unit;
    }

    boolean isPriorityLabel(int index) {
        return priority[index];
    }
}
