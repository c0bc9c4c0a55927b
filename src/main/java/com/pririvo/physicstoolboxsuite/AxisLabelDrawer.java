package com.pririvo.physicstoolboxsuite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws one chart axis: the axis line, minor and major ticks, tick labels and a unit label,
 * keeping tick labels from overlapping each other or the unit label.
 */
class AxisLabelDrawer {

    private static final String[] LABELS = {
            "Freq (Hz)",
            "dB",
            "t (s)",
            "Hz",
            "Pitch"
    };

    /**
     * Draw an axis with its ticks, tick labels and axis label on a Canvas instance.
     *
     * @param canvas     Canvas to draw on.
     * @param scale      AxisScale instance used for tick location lookups.
     * @param spec       AxisSpec containing axis label to draw.
     * @param x          x coordinate of axis origin.
     * @param y          y coordinate of axis origin.
     * @param side       Side of axis: even values give a horizontal axis, odd values a vertical one.
     * @param dir        Direction of ticks: 1 (down/right) or -1 (up/left).
     * @param labelPaint Paint used for axis text.
     * @param minorPaint Paint used for minor tick marks.
     * @param majorPaint Paint used for major tick marks.
     */
    static void drawAxis(Canvas canvas, AxisScale scale, AxisSpec spec, float x, float y,
                         int side, int dir, Paint labelPaint, Paint minorPaint, Paint majorPaint) {
        // The unit's label index must be within LABELS, or this throws
        // ArrayIndexOutOfBoundsException.
        String label = AxisLabelDrawer.LABELS[spec.getUnit().getLabelIndex()];

        float charHeight = labelPaint.getFontMetrics(null);
        float majorDy = charHeight * 0.7F;
        float minorDy = majorDy * 0.6F;
        // Side 0 and 2 are horizontal, 1 and 3 vertical; sides 0 and 1 run in the positive
        // direction, sides 2 and 3 in the negative one.
        boolean horz = side % 2 == 0;
        int sign = side <= 1 ? 1 : -1;
        int skip = 0;

        // Pass 0 draws the shorter minor ticks and pass 1 the major ticks, so major ticks are
        // painted on top.
        for (int i = 0; i < 2; i++) {
            float dy = (i == 0 ? minorDy : majorDy) * dir;
            Paint paint = i == 0 ? minorPaint : majorPaint;
            double[] ticks = i == 0 ? spec.minorTicks : spec.majorTicks;
            for (double tick : ticks) {
                float offset = (float) scale.toPixel(tick) * sign;
                if (horz) {
                    canvas.drawLine(x + offset, y, x + offset, y + dy, paint);
                } else {
                    canvas.drawLine(x, y + offset, x + dy, y + offset, paint);
                }
            }
        }

        if (horz) {
            // The factor (1 - side) is +1 for side 0 and -1 for side 2, so the line runs the same
            // way as the ticks.
            canvas.drawLine(x, y, x + (float) scale.pixelLength * (1 - side), y, labelPaint);
        } else {
            canvas.drawLine(x, y, x, y + (float) scale.pixelLength * (2 - side), labelPaint);
        }

        float charWidth = labelPaint.measureText("0");

        float labelWidth = charWidth * label.length();
        float textW = (0.5F + label.length()) * charWidth;

        float textX = sign == 1 ? -textW + (float) scale.pixelLength : -textW;
        float textY = sign == 1 ? charHeight : charHeight - (float) scale.pixelLength;
        textY = spec.getUnit() == AxisSpec.AxisUnit.DB
                ? (float) scale.pixelLength - 0.8F * charWidth : textY;
        float labelY = y + (dir == 1 ? charHeight + majorDy * 0.1F : -0.3F * majorDy);

        // Labels are paired with majorTicks by index, so majorTicks must be at least as long as
        // tickLabels.
        for (int i = 0; i < spec.tickLabels.length; i++) {
            float delta = (float) scale.toPixel(spec.majorTicks[i]) * sign;
            float tickLabelWidth = horz ? 0.3F * charWidth + charWidth * spec.tickLabels[i].length() : -charHeight;
            float unitLabelStart = horz ? textX : textY;
            float unitLabelWidth = horz ? textW : -charHeight;
            // Labels that would collide with the unit label are dropped, and they do not use up
            // the skip count.
            if (AxisLabelDrawer.overlaps(delta, tickLabelWidth, unitLabelStart, unitLabelWidth)) {
                continue;
            }
            // skip counts labels already ruled out by an earlier decision.
            if (skip > 0) {
                skip--;
                continue;
            }
            // Skip this label if a following priority label would be hidden by it.
            int j;
            for (j = i + 1; j < spec.tickLabels.length; j++) {
                float otherStart = (float) scale.toPixel(spec.majorTicks[j]) * sign;
                float otherWidth = horz ? 0.3F * charWidth + charWidth * spec.tickLabels[j].length() : -charHeight;
                if (!overlaps(delta, tickLabelWidth, otherStart, otherWidth)) {
                    break;
                }
                skip++;
                if (spec.isPriorityLabel(j) && !overlaps(otherStart, otherWidth, unitLabelStart, unitLabelWidth)) {
                    // -1 marks that a later priority label has room. Example: i = 2 and priority j
                    // = 5 gives skip = 2, so labels 3 and 4 are dropped, label 2 is not drawn and
                    // label 5 keeps its place.
                    skip = -1;
                    break;
                }
            }

            if (skip == -1) {
                skip = j - i - 1;
                continue;
            }
            if (horz) {
                canvas.drawText(spec.tickLabelText[i], 0, spec.tickLabels[i].length(), x + delta, labelY, labelPaint);
            } else {
                float tickX = dir == -1
                        ? (x - 0.5F * majorDy - spec.tickLabels[i].length() * charWidth)
                        : x + majorDy * 0.5F;
                canvas.drawText(spec.tickLabelText[i], 0, spec.tickLabels[i].length(), tickX, y + delta, labelPaint);
            }
        }

        if (horz) {
            canvas.drawText(label, x + textX, labelY, labelPaint);
        } else {
            float labelX = dir == -1 ? (x - 0.5F * majorDy - labelWidth) : (x + 0.5F * majorDy);
            canvas.drawText(label, labelX, y + textY, labelPaint);
        }
    }

    /**
     * A negative width is made positive and its start is moved by the width's size. Intervals are
     * closed, so touching edges count as overlap: (0, 5) and (5, 3) overlap.
     */
    private static boolean overlaps(float firstStart, float firstWidth, float secondStart, float secondWidth) {
        if (firstWidth < 0F) {
            firstStart -= firstWidth;
            firstWidth = -firstWidth;
        }
        if (secondWidth < 0F) {
            secondStart -= secondWidth;
            secondWidth = -secondWidth;
        }
        return ((firstStart <= secondStart) && (secondStart <= firstStart + firstWidth))
                || ((secondStart <= firstStart) && (firstStart <= secondStart + secondWidth));
    }
}
