package colorname;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pririvo.physicstoolboxsuite.R;

/**
 * Averages the colour of a picture and names a colour after the nearest entry of a list of named
 * colours read from the resources.
 */
public class ColorNamer {

    private final String[] fullNames;
    private final int[] fullColors;
    private final String[] basicNames;
    private final int[] basicColors;

    public ColorNamer(Context context) {
        Resources resources = context.getResources();
        fullNames = resources.getStringArray(R.array.colorname_full_names);
        fullColors = readColors(resources, R.array.colorname_full_colors);
        basicNames = resources.getStringArray(R.array.colorname_basic_names);
        basicColors = readColors(resources, R.array.colorname_basic_colors);
    }

    private static int[] readColors(Resources resources, int arrayId) {
        TypedArray array = resources.obtainTypedArray(arrayId);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, Color.BLACK);
        }
        array.recycle();
        return colors;
    }

    /**
     * Mean red, green and blue over every pixel, returned opaque.
     */
    public int averageColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long red = 0, green = 0, blue = 0;
        for (int pixel : pixels) {
            red += Color.red(pixel);
            green += Color.green(pixel);
            blue += Color.blue(pixel);
        }
        int count = Math.max(1, pixels.length);
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    /**
     * Name of the listed colour nearest to color, by a distance in RGB weighted for how the eye
     * sees the three channels.
     */
    public String nameOf(int color, ColorNameMode mode) {
        String[] names = mode == ColorNameMode.MIN ? basicNames : fullNames;
        int[] colors = mode == ColorNameMode.MIN ? basicColors : fullColors;
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < colors.length; i++) {
            double meanRed = (Color.red(color) + Color.red(colors[i])) / 2.0;
            int dr = Color.red(color) - Color.red(colors[i]);
            int dg = Color.green(color) - Color.green(colors[i]);
            int db = Color.blue(color) - Color.blue(colors[i]);
            double distance = (2 + meanRed / 256) * dr * dr + 4 * dg * dg + (2 + (255 - meanRed) / 256) * db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return names[best];
    }
}
