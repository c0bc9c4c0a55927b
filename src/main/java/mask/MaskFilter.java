package mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The sampling area of the colour detector: a rectangle in the mask colour over a picture of the
 * mask view's size. Its starting rectangle is the area the mask colour covers in that picture, or
 * a centred square a quarter of the shorter side wide where the colour does not appear.
 */
public class MaskFilter {

    private final int width;
    private final int height;
    private final int color;
    private final RectF base;
    private final RectF bounds;

    public MaskFilter(Bitmap source, int color) {
        this.width = source.getWidth();
        this.height = source.getHeight();
        this.color = color;
        this.base = findColorBounds(source, color);
        this.bounds = new RectF(base);
    }

    private static RectF findColorBounds(Bitmap source, int color) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pixel = pixels[y * w + x];
                if (Color.alpha(pixel) != 0 && (pixel & 0xFFFFFF) == (color & 0xFFFFFF)) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            float side = Math.min(w, h) / 4f;
            return new RectF((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        }
        return new RectF(left, top, right + 1, bottom + 1);
    }

    /**
     * The sampling rectangle, in pixels of the mask view.
     */
    public RectF getBounds() {
        return bounds;
    }

    /**
     * Grows the starting rectangle by offset pixels on every side, within the picture.
     */
    public void resize(int offset) {
        bounds.set(Math.max(0, base.left - offset), Math.max(0, base.top - offset),
                Math.min(width, base.right + offset), Math.min(height, base.bottom + offset));
    }

    /**
     * A transparent picture of the mask view's size with the rectangle outlined in the mask colour.
     */
    public Bitmap draw() {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, Math.min(width, height) / 100f));
        paint.setColor(color);
        new Canvas(mask).drawRect(bounds, paint);
        return mask;
    }
}
