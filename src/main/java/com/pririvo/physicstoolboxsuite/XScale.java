/*
 * Draws a horizontal ruler for a time axis, with minor ticks every 20 px, major ticks every 100 px
 * and numeric labels every 200 px. The labels come from offset and scale, and the unit shown at
 * the left switches between ms and sec depending on scale. onMeasure fixes the height from the
 * width, and onSizeChanged stores the size that onDraw uses.
 */
package com.pririvo.physicstoolboxsuite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class XScale extends View {



    private Paint paint = new Paint();
    private int width;
    private int height;

    /**
     * offset and scale map a pixel position j to the label value offset + j * scale, which onDraw
     * then divides by 200 or 200000.
     */
    protected float offset = 0;
    protected float scale = 1;
    protected float range = 10;


    public XScale(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    @SuppressLint("DefaultLocale")
    protected void onDraw(Canvas canvas) {


        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);

        // draw thin lines between thick ones
        for (int i = 0; i < width; i = i + 20) {
            canvas.drawLine(i, 0, i, height/4, paint);
        }

        // draw thick lines along axes at regular intervals
        for (int j = 0; j < width; j = j + 100) {
            canvas.drawLine(j, 0, j, height / 3, paint);
        }

        paint.setAntiAlias(true);
        paint.setTextSize(2 * height / 2);
        paint.setTextAlign(Paint.Align.CENTER);

        // label the axis in ms or sec depending on the scale
        if (scale < 100) {

            // Worked case: with offset 0 and scale 1, the tick at j = 400 is labelled (0 + 400) /
            // 200 = 2.0 ms; with scale 100 the same tick gives 40000 / 200000 = 0.2 sec.
            canvas.drawText("ms", 0, height - height/6, paint);
            for (int j = 200; j < width; j = j + 200) {
                // %1.1f uses the default locale, so the decimal separator follows the device
                // setting; labels start at 200 so none sits on the unit name at x = 0.
                canvas.drawText(String.format("%1.1f", (offset + j * scale)/200), j,
                        height - height/8, paint);
            }

        } else {

            canvas.drawText("sec", 0, height - height/6, paint);
            for (int j = 200; j < width; j = j + 200) {
                canvas.drawText(String.format("%1.1f", (offset + j * scale)/200000), j,
                        height - height/8, paint);
            }

        }

    }


    protected void onMeasure (int w, int h) {
        super.onMeasure(w, h);
        int measuredWidth = MeasureSpec.getSize(w);
        // Height follows width at a 1:32 ratio, e.g. 1080 px wide gives 33 px tall after integer
        // division.
        int measuredHeight = measuredWidth/32;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

    }

}
