/*
 * Draws a vertical ruler whose ticks fall at true physical distances, taken from the display's
 * vertical dpi. setUnitType switches between millimetre and sixteenth-inch steps and asks for a
 * redraw. The paints are set up once in the constructor and scaled by density, so lines and
 * numbers keep their size across screens.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * A ruler along the left edge, true to size: tick spacing comes from the screen's real vertical
 * dpi. Unit type 0 draws millimetres with centimetre numbers, 1 sixteenths with inch numbers.
 */
public class RulerView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int unitType = 0;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(16 * density);
    }

    /**
     * 0 for centimetres, 1 for inches.
     */
    public void setUnitType(int unitType) {
        this.unitType = unitType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float longTick = 32 * metrics.density;
        // Centimetres: ten 1 mm steps a number. Inches: sixteen 1/16 inch steps a number.
        int stepsPerNumber = unitType == 0 ? 10 : 16;
        // Pixels per step: at a ydpi of 400, one millimetre is 400 / 25.4, about 15.75 px, and one
        // sixteenth inch is 25 px.
        float step = unitType == 0 ? metrics.ydpi / 25.4f : metrics.ydpi / 16f;

        // Step i sits i steps below the top edge; ticks stop once the next one would fall below
        // the view.
        for (int i = 0; i * step <= getHeight(); i++) {
            float y = i * step;
            float length;
            // Centimetres: i = 10 gets a full tick, i = 5 three quarters, others 0.35. Inches:
            // every 16th full, every 8th 0.75, every 4th 0.6, every 2nd 0.45.
            if (i % stepsPerNumber == 0) {
                length = longTick;
            } else if (i % (stepsPerNumber / 2) == 0) {
                length = longTick * 0.75f;
            } else if (unitType == 1 && i % 4 == 0) {
                length = longTick * 0.6f;
            } else if (unitType == 1 && i % 2 == 0) {
                length = longTick * 0.45f;
            } else {
                length = longTick * 0.35f;
            }
            canvas.drawLine(0, y, length, y, linePaint);
            // No number at i = 0, where the unit label sits; the baseline moves down a third of
            // the text size to centre the number on its tick.
            if (i % stepsPerNumber == 0 && i > 0) {
                canvas.drawText(String.valueOf(i / stepsPerNumber), longTick + 4 * metrics.density, y + textPaint.getTextSize() / 3, textPaint);
            }
        }
        // A baseline at the text size keeps the unit label inside the top of the view.
        canvas.drawText(unitType == 0 ? "cm" : "in", longTick + 4 * metrics.density, textPaint.getTextSize(), textPaint);
    }
}
