package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round bubble level. The bubble moves towards the raised edge: right for a positive roll (the
 * right edge up), down for a positive pitch (the bottom edge up), reaching the rim at 90 degrees.
 */
public class LevelToolView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float pitch;
    private float roll;

    public LevelToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setColor(Color.DKGRAY);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        bubblePaint.setColor(Color.rgb(0x8b, 0xc3, 0x4a));
    }

    /**
     * The azimuth does not move a level's bubble, so only pitch and roll are kept.
     */
    public void setAngles(float azimuth, float pitch, float roll) {
        this.pitch = pitch;
        this.roll = roll;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        float bubbleRadius = radius / 6f;
        float travel = radius - bubbleRadius;

        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawCircle(cx, cy, bubbleRadius * 1.2f, ringPaint);
        canvas.drawLine(cx - radius, cy, cx + radius, cy, ringPaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, ringPaint);

        float dx = roll / 90f * travel;
        float dy = pitch / 90f * travel;
        // Past 90 degrees, or tilted both ways, the bubble stops at the rim.
        float distance = (float) Math.hypot(dx, dy);
        if (distance > travel) {
            dx = dx * travel / distance;
            dy = dy * travel / distance;
        }
        canvas.drawCircle(cx + dx, cy + dy, bubbleRadius, bubblePaint);
    }
}
