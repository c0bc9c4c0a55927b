/*
 * Custom view that draws a short tick at its right edge and a unit label there, chosen from the
 * value field.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Unit extends View {


    private Paint paint = new Paint();
    private int width;
    private int height;

    /**
     * 0 selects the "freq" label, values below 100 select "ms", and anything else selects "sec";
     * the default of 1 shows "ms".
     */
    protected float value = 1;

    public Unit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    protected void onDraw(Canvas canvas) {
        // width and height are 0 until onSizeChanged runs, so nothing visible is drawn before the
        // first layout.
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);

        // draw one long line near min value
        canvas.drawLine(width, 0, width, height / 3, paint);

        paint.setAntiAlias(true);
        // Integer arithmetic makes this equal to height, so the label is as tall as the view.
        paint.setTextSize(2 * height / 2);
        paint.setTextAlign(Paint.Align.CENTER);

        // display units
        if (value == 0) {
            canvas.drawLine(width / 3, 0, width, 0, paint);
            canvas.drawText("freq", width, height - height/6, paint);

        } else if (value < 100) {
            canvas.drawText("ms", width, height - height/6, paint);

        } else {
            canvas.drawText( "sec", width, height - height/6, paint);

        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

}
