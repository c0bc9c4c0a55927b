package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compass rose turned by the azimuth it is given, under a fixed marker at the top that points
 * where the device is heading.
 */
public class CompassView extends View {

    private final Paint rosePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint northPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint southPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path needle = new Path();
    /**
     * Degrees the rose is turned clockwise. The callers pass the heading negated and brought into
     * [0, 360), so the rose's N sits where north is.
     */
    private float azimuth;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rosePaint.setColor(Color.DKGRAY);
        rosePaint.setStyle(Paint.Style.STROKE);
        rosePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        northPaint.setColor(Color.RED);
        northPaint.setTextAlign(Paint.Align.CENTER);
        northPaint.setTextSize(18 * density);
        southPaint.setColor(Color.GRAY);
    }

    /**
     * Turns the rose to the azimuth. The flat rose shows no tilt, so pitch and roll are not drawn.
     */
    public void updateOrientation(float azimuth, float pitch, float roll) {
        this.azimuth = azimuth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        float tick = radius / 12f;

        // The heading marker stays at the top while the rose turns beneath it.
        needle.reset();
        needle.moveTo(cx, cy - radius - tick / 2);
        needle.lineTo(cx - tick / 2, cy - radius - tick * 1.5f);
        needle.lineTo(cx + tick / 2, cy - radius - tick * 1.5f);
        needle.close();
        canvas.drawPath(needle, textPaint);

        canvas.save();
        canvas.rotate(azimuth, cx, cy);
        canvas.drawCircle(cx, cy, radius, rosePaint);
        String[] points = {"N", "E", "S", "W"};
        for (int degree = 0; degree < 360; degree += 10) {
            canvas.save();
            canvas.rotate(degree, cx, cy);
            // Every 30 degrees a longer tick, every 90 degrees a cardinal letter instead of the
            // number.
            float length = degree % 30 == 0 ? tick : tick / 2;
            canvas.drawLine(cx, cy - radius, cx, cy - radius + length, rosePaint);
            if (degree % 90 == 0) {
                canvas.drawText(points[degree / 90], cx, cy - radius + tick + textPaint.getTextSize(), degree == 0 ? northPaint : textPaint);
            } else if (degree % 30 == 0) {
                canvas.drawText(String.valueOf(degree), cx, cy - radius + tick + textPaint.getTextSize(), textPaint);
            }
            canvas.restore();
        }

        // The needle: red half towards N, grey half towards S.
        float needleLength = radius * 0.55f;
        needle.reset();
        needle.moveTo(cx, cy - needleLength);
        needle.lineTo(cx - tick / 2, cy);
        needle.lineTo(cx + tick / 2, cy);
        needle.close();
        canvas.drawPath(needle, northPaint);
        needle.reset();
        needle.moveTo(cx, cy + needleLength);
        needle.lineTo(cx - tick / 2, cy);
        needle.lineTo(cx + tick / 2, cy);
        needle.close();
        canvas.drawPath(needle, southPaint);
        canvas.restore();
    }
}
