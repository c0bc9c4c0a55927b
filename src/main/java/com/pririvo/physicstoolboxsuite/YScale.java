/*
 * Draws a vertical ruler centred on the view's midline, with ticks mirrored above and below, plus
 * a filled arrow marker when offset is non-zero. onMeasure derives the width from the height,
 * onSizeChanged stores the size and rebuilds the marker path to match it, and onDraw uses both.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class YScale extends View {

    private Paint paint = new Paint();
    private Path path;
    private Matrix matrix = new Matrix();
    /**
     * Vertical position of the marker in pixels from the centre line, positive downward; 0 hides
     * the marker.
     */
    protected float offset;
    private int width;
    private int height;

    public YScale(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so it goes no further, without handling any gesture.
        return true;
    }

    protected void onDraw(Canvas canvas) {
        // The style is reset to STROKE on each draw because drawing the marker leaves the paint in
        // FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);

        // The origin moves to the vertical centre, so each tick distance k is drawn both above and
        // below it.
        canvas.translate(0, height / 2);

        // draw axis lines with short, filled in lines
        for (int k = 0; k < height/2; k = k + 20) {
            canvas.drawLine(width * 2 / 3, k, width, k, paint);
            canvas.drawLine(width * 2 / 3, - k, width, - k, paint);
        }

        // draw axis lines with long, filled in lines
        for (int m = 0; m < height/2; m = m + 100) {
            canvas.drawLine(width / 3, m, width, m, paint);
            canvas.drawLine(width / 3, - m, width, - m, paint);
        }

        if (offset != 0) {
            // This translate adds to the centring one, so the marker sits offset pixels from the
            // centre, starting a third of the way across.
            canvas.translate(width / 3, offset);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        }


    }

    protected void onMeasure (int w, int h) {
        super.onMeasure(w, h);
        final int measuredHeight = MeasureSpec.getSize(h);
        // Width is 1/24 of the available height, e.g. 1920 px tall gives an 80 px wide scale.
        final int measuredWidth = measuredHeight/24;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        // The path is rebuilt on each size change as a five-point arrow from x = -1 to 2 pointing
        // right, scaled by width / 4 with integer division; an 80 px wide view gives a scale of
        // 20, so the marker spans x -20 to 40 and is 40 px tall.
        path = new Path();
        path.moveTo(-1, -1);
        path.lineTo(-1, 1);
        path.lineTo(1, 1);
        path.lineTo(2, 0);
        path.lineTo(1, -1);
        path.close();
        matrix.setScale(width / 4, width / 4);
        path.transform(matrix);

    }

}
