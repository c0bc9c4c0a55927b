package gps;

import android.location.Location;

import java.util.Locale;

/**
 * Writes the bearing of a fix as degrees and a compass point, e.g. "225° SW".
 */
public final class BearingFormatter {

    private static final String[] POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private BearingFormatter() {
    }

    /**
     * "-" when the fix carries no bearing.
     */
    public static String format(Location location) {
        if (!location.hasBearing()) return "-";
        float bearing = location.getBearing();
        // Each point covers 45°, centred on its direction: 337.5° to 22.5° is N.
        String point = POINTS[(int) Math.floor(((bearing % 360 + 360) % 360 + 22.5) / 45) % 8];
        return String.format(Locale.getDefault(), "%.0f° %s", bearing, point);
    }
}
