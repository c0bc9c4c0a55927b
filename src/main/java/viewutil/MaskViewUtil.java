package viewutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

import mask.MaskFilter;

/**
 * Helpers for the colour detector's mask view.
 */
public final class MaskViewUtil {

    private static final Map<ImageView, Long> lastUpdates = new WeakHashMap<>();

    private MaskViewUtil() {
    }

    /**
     * True, and the time is noted, when at least ms milliseconds passed since the last update this
     * allowed for the view.
     */
    public static synchronized boolean canUpdate(ImageView view, long ms) {
        long now = SystemClock.uptimeMillis();
        Long last = lastUpdates.get(view);
        if (last != null && now - last < ms) return false;
        lastUpdates.put(view, now);
        return true;
    }

    /**
     * What the view shows, drawn at the view's size; null before the view is laid out.
     */
    public static Bitmap getBitmap(ImageView view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            // The view's own bounds for the drawable are put back after drawing.
            Rect shown = drawable.copyBounds();
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            drawable.setBounds(shown);
        }
        return bitmap;
    }

    /**
     * Grows the mask by offset pixels on each side and shows it in the view. Does nothing before
     * the mask exists.
     */
    public static void resizeMask(ImageView view, MaskFilter filter, int offset) {
        if (filter == null) return;
        filter.resize(offset);
        view.setImageBitmap(filter.draw());
    }
}
