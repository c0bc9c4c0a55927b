// Stand-in for the colour picker of QuadFlask (com.flask.colorpicker), not served by the registry:
// a colour wheel of dots, hue around the centre and saturation outwards in `density` rings, all
// at one lightness (setLightness). Touching picks the nearest dot; lifting the finger tells the
// OnColorSelectedListeners. The dots grow towards the rim (FLOWER, the one wheel type here).
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private final int density;
    private float lightness = 1;
    // The picked dot as hue (degrees) and saturation (0..1).
    private float hue;
    private float saturation;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        this.density = Math.max(2, density);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        lightness = hsv[2];
        pickNearest(hsv[0], hsv[1]);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    public int getSelectedColor() {
        return Color.HSVToColor(new float[]{hue, saturation, lightness});
    }

    public float getLightness() {
        return lightness;
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
        invalidate();
    }

    private int dotsOnRing(int ring) {
        return ring == 0 ? 1 : Math.round((float) (2 * Math.PI * ring));
    }

    /** Snaps (hue, saturation) to the dot of the wheel nearest to it. */
    private void pickNearest(float h, float s) {
        int ring = Math.round(s * (density - 1));
        int dots = dotsOnRing(ring);
        int dot = Math.round(h / 360f * dots) % dots;
        hue = 360f * dot / dots;
        saturation = (float) ring / (density - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(w, h);
        setMeasuredDimension(w, side);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float dotRadius(int ring) {
        float spacing = radius() / (density - 0.5f);
        return spacing * (0.3f + 0.25f * ring / (density - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float spacing = radius() / (density - 0.5f);
        paint.setStyle(Paint.Style.FILL);
        for (int ring = 0; ring < density; ring++) {
            int dots = dotsOnRing(ring);
            float s = (float) ring / (density - 1);
            for (int d = 0; d < dots; d++) {
                float h = 360f * d / dots;
                double a = Math.toRadians(h);
                paint.setColor(Color.HSVToColor(new float[]{h, s, lightness}));
                canvas.drawCircle(cx + (float) (Math.cos(a) * ring * spacing), cy - (float) (Math.sin(a) * ring * spacing),
                        dotRadius(ring), paint);
            }
        }
        // A ring around the picked dot.
        int ring = Math.round(saturation * (density - 1));
        double a = Math.toRadians(hue);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(lightness > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) (Math.cos(a) * ring * spacing), cy - (float) (Math.sin(a) * ring * spacing),
                dotRadius(ring) + 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = getHeight() / 2f - event.getY();
        float spacing = radius() / (density - 0.5f);
        float h = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (h < 0) h += 360;
        float s = Math.min(1, (float) Math.hypot(dx, dy) / spacing / (density - 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                pickNearest(h, s);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                pickNearest(h, s);
                invalidate();
                for (OnColorSelectedListener l : listeners) {
                    l.onColorSelected(getSelectedColor());
                }
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
