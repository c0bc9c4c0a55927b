/*
 * Draws a square view with a 2-D acceleration arrow starting at its centre. All drawing uses unit
 * coordinates: the canvas is scaled by the view width, and bounds spans 0.1 to 0.9 of it. On each
 * size change, onSizeChanged renders the axes and their arrowheads into a cached bitmap.
 * setAcceleration clamps and scales the two components, then invalidates. onDraw copies the
 * bitmap, then draws the component lines and the resultant arrow on top.
 */
package com.pririvo.physicstoolboxsuite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * A view that displays a vector arrow from the center of the image.
 */
public final class GaugeVector extends View {

    private static final String TAG = GaugeVector.class.getSimpleName();

    private RectF bounds;

    private Paint gridPaint;

    private Paint accelYPaint;
    private Paint accelXPaint;

    private Paint vectorPaint;

    private float accelY;
    private float accelX;

    private Bitmap backgroundBitmap;

    private Paint bitmapPaint;

    public GaugeVector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * An unconstrained dimension falls back to 300 px; AT_MOST takes the whole allowed size, not
     * the smaller preferred one.
     */
    private int measureDimension(int measureSpecMode, int measureSpecSize) {
        switch (measureSpecMode) {
            case MeasureSpec.EXACTLY:
                // The parent has determined an exact size for the child.
                // The child is going to be given those bounds regardless of how big it wants to be.
                return measureSpecSize;
            case MeasureSpec.AT_MOST:
                // The child can be as large as it wants up to the specified size.
                return measureSpecSize;
            case MeasureSpec.UNSPECIFIED:
                // The parent has not imposed any constraint on the child.
                // It can be as large as it wants.
            default:
                return getPreferredSize();
        }
    }

    /**
     * Draws the two axes through the centre of bounds, with an open arrowhead at the top of the
     * vertical axis and at the right end of the horizontal one.
     */
    private void drawGrid(Canvas canvas) {

        canvas.drawLine(bounds.centerX(),
                bounds.top,
                bounds.centerX(),
                bounds.bottom,
                gridPaint);

        canvas.drawLine(bounds.left,
                bounds.centerY(),
                bounds.right,
                bounds.centerY(),
                gridPaint);

        {

            Path arrow = new Path();
            arrow.setFillType(Path.FillType.EVEN_ODD);

            // The two strokes start 0.002 either side of the tip and run 0.05 down and across, so
            // they cross just below the tip as an upward chevron.
            arrow.moveTo(bounds.centerX() - 0.002f,
                    bounds.top);

            arrow.lineTo(bounds.centerX() + 0.05f,
                    bounds.top + 0.05f);

            arrow.moveTo(bounds.centerX() + 0.002f,
                    bounds.top);

            arrow.lineTo(bounds.centerX() - 0.05f,
                    bounds.top + 0.05f);

            canvas.drawPath(
                    arrow,
                    gridPaint);
        }

        {

            Path arrow = new Path();
            arrow.setFillType(Path.FillType.EVEN_ODD);

            // Same construction turned sideways: strokes start 0.002 above and below the right end
            // and run 0.05 back, forming a rightward chevron.
            arrow.moveTo(bounds.right,
                    bounds.centerY() + 0.002f);

            arrow.lineTo(bounds.right - 0.05f,
                    bounds.centerY() - 0.05f);

            arrow.moveTo(bounds.right,
                    bounds.centerY() - 0.002f);

            arrow.lineTo(bounds.right - 0.05f,
                    bounds.centerY() + 0.05f);

            canvas.drawPath(
                    arrow,
                    gridPaint);
        }


    }

    private void drawBackground(Canvas canvas) {
        // The bitmap stays null until the first onSizeChanged, so an early draw only logs a
        // warning.
        if (backgroundBitmap == null) {
            Log.w(TAG, "Background not created");
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Screen y grows downward, so a positive accelY is drawn downward. accelX is subtracted, so a
     * positive accelX points left.
     */
    private void drawAccelComponents(Canvas canvas) {
        canvas.drawLine(bounds.centerX(),
                bounds.centerY(),
                bounds.centerX(),
                bounds.centerY() + accelY,
                accelYPaint);

        canvas.drawLine(bounds.centerX(),
                bounds.centerY(),
                bounds.centerX() - accelX,
                bounds.centerY(),
                accelXPaint);
    }

    private void drawVector(Canvas canvas) {

        canvas.drawLine(bounds.centerX(),
                bounds.centerY(),
                bounds.centerX() - accelX,
                bounds.centerY() + accelY,
                vectorPaint);

        // Head size grows with magnitude; for example, accelX = 0.4 and accelY = 0 give accel 0.4
        // and headLength 1.0, so the strokes reach 0.05, the same as the grid arrowheads. At zero
        // acceleration the head collapses to a point.
        float accel = (float) Math.sqrt(Math.pow(accelX, 2) + Math.pow(accelY, 2));
        float headLength = 2.5f * accel;

        double headAngle = Math.toDegrees(Math.atan2(accelY, accelX));
        // The unrotated head points up. Adding 450 (360 + 90) keeps the modulo argument positive
        // and adds the 90 degree offset. For a vector pointing down (accelX 0, accelY 0.4), atan2
        // gives 90, rotateAngle is 180 and the head flips to point down. For accelX 0.4, accelY 0,
        // the angle is 0, rotateAngle is 90 and the head turns left.
        float rotateAngle = (float) ((450 + headAngle) % 360);

        // The rotation stays in force on the canvas until onDraw's restore, so nothing may be
        // drawn after drawVector inside that save block.
        canvas.rotate(-rotateAngle,
                bounds.centerX() - accelX,
                bounds.centerY() + accelY);

        canvas.drawLine(bounds.centerX() - accelX + 0.002f,
                bounds.centerY() + accelY,
                bounds.centerX() - accelX - 0.05f * headLength,
                bounds.centerY() + accelY + 0.05f * headLength,
                vectorPaint);

        canvas.drawLine(bounds.centerX() - accelX - 0.002f,
                bounds.centerY() + accelY,
                bounds.centerX() - accelX + 0.05f * headLength,
                bounds.centerY() + accelY + 0.05f * headLength,
                vectorPaint);

    }

    private int getPreferredSize() {
        return 300;
    }

    private void initialize() {
        initPaints();
    }

    private void initPaints() {
        // Unit coordinates leave a 10% margin on every side, with the centre at 0.5.
        bounds = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

        gridPaint = new Paint();
        gridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // A width of 0.01 becomes 1% of the view width once the canvas is scaled.
        gridPaint.setStrokeWidth(0.01f);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStyle(Paint.Style.STROKE);

        vectorPaint = new Paint();
        vectorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        vectorPaint.setStrokeWidth(0.01f);
        vectorPaint.setColor(Color.rgb(76, 175, 80));
        vectorPaint.setStyle(Paint.Style.STROKE);

        accelYPaint = new Paint();
        accelYPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        accelYPaint.setStrokeWidth(0.01f);
        accelYPaint.setColor(Color.rgb(211, 47, 47));
        accelYPaint.setStyle(Paint.Style.STROKE);

        accelXPaint = new Paint();
        accelXPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        accelXPaint.setStrokeWidth(0.01f);
        accelXPaint.setColor(Color.rgb(79, 195, 247));
        accelXPaint.setStyle(Paint.Style.STROKE);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

    }

    /**
     * Create the background.
     */
    private void createBackground() {
        // The previous bitmap is recycled before each size change allocates a new one, so stale
        // pixel buffers are not kept.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }

        backgroundBitmap = Bitmap.createBitmap(
                getWidth(),
                getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(backgroundBitmap);

        // Both axes are scaled by the width; onMeasure requests a square, so the height normally
        // matches.
        canvas.scale(
                getWidth(),
                getWidth());

        drawGrid(canvas);
    }

    public void setAcceleration(float accelX, float accelY) {
        // Each component is clamped to plus or minus one g, then mapped to plus or minus 0.4. For
        // example, 20 m/s² clamps to 9.81 and gives 0.4, which lands exactly on the bounds edge at
        // 0.1 or 0.9. An input of 4.9 gives about 0.2.
        if (accelX > SensorManager.GRAVITY_EARTH) {
            accelX = SensorManager.GRAVITY_EARTH;
        }
        if (accelX < -SensorManager.GRAVITY_EARTH) {
            accelX = -SensorManager.GRAVITY_EARTH;
        }
        this.accelX = 0.4f * (accelX / SensorManager.GRAVITY_EARTH);

        if (accelY > SensorManager.GRAVITY_EARTH) {
            accelY = SensorManager.GRAVITY_EARTH;
        }
        if (accelY < -SensorManager.GRAVITY_EARTH) {
            accelY = -SensorManager.GRAVITY_EARTH;
        }
        this.accelY = 0.4f * (accelY / SensorManager.GRAVITY_EARTH);

        invalidate();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onDraw(Canvas canvas) {

        drawBackground(canvas);

        float canvasWidth = getWidth();

        // save/restore keeps the scale, and drawVector's rotation, from carrying into later draws.
        canvas.save();

        canvas.scale(
                canvasWidth,
                canvasWidth);

        drawAccelComponents(canvas);
        drawVector(canvas);

        canvas.restore();

    }

    @Override
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        // The MeasureSpec values we get from onMeasure()
        // are masked and store as bits in a 32-bit int.
        // EXACTLY, AT_MOST, ...
        int widthMode = MeasureSpec.getMode(wMeasureSpec);
        // Size, in pixels
        int widthSize = MeasureSpec.getSize(wMeasureSpec);
        int heightMode = MeasureSpec.getMode(hMeasureSpec);
        int heightSize = MeasureSpec.getSize(hMeasureSpec);

        // Both dimensions are resolved, then the smaller one is used for both sides, keeping the
        // view square.
        int viewSize = Math.min(measureDimension(widthMode, widthSize), measureDimension(heightMode, heightSize));

        // MUST CALL THIS
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "Size changed to " + w + "x" + h);
        // The background is redrawn because its bitmap must match the new pixel size.
        createBackground();
    }

}
