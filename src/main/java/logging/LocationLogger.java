package logging;

import android.location.Location;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * Writes each GPS fix as a CSV row to gps_log.csv in the app's folder of the
 * external storage. A new start replaces the previous log.
 */
public class LocationLogger {

    private BufferedWriter writer;

    public void start() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "PhysicsToolboxSuite");
        if (!dir.exists()) dir.mkdirs();
        writer = new BufferedWriter(new FileWriter(new File(dir, "gps_log.csv")));
        writer.write("time,latitude,longitude,altitude (m),speed (m/s),bearing (deg),accuracy (m)");
        writer.newLine();
        writer.flush();
    }

    public void stop() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writer = null;
    }

    /**
     * Fields the fix does not carry are left empty. Does nothing when the log is not open.
     */
    public void logLocation(Location location) {
        if (writer == null) return;
        try {
            writer.write(location.getTime() + ","
                    + String.format(Locale.ROOT, "%.7f,%.7f,", location.getLatitude(), location.getLongitude())
                    + (location.hasAltitude() ? String.format(Locale.ROOT, "%.1f", location.getAltitude()) : "") + ","
                    + (location.hasSpeed() ? String.format(Locale.ROOT, "%.2f", location.getSpeed()) : "") + ","
                    + (location.hasBearing() ? String.format(Locale.ROOT, "%.1f", location.getBearing()) : "") + ","
                    + (location.hasAccuracy() ? String.format(Locale.ROOT, "%.1f", location.getAccuracy()) : ""));
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
