/*
 * Shows live GNSS satellite status for the device's receiver. When the location permission is
 * held, onResume registers a GnssStatus.Callback on a main-looper handler and asks for GPS
 * location updates, with the activity itself as the listener. onPause removes both, guarded by the
 * listening flag. The callback forwards each platform event to the matching GpsStatusListener
 * method, which either updates the fix text or rebuilds the satellite table and the in-view and
 * in-use counts. Location updates arrive through onLocationChanged and are shown as latitude and
 * longitude.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.text.DecimalFormat;

/**
 * GNSS status: the satellites in view and used in the fix, with each one's constellation,
 * C/N0 and carrier frequency. The platform callbacks are handed on to the GpsStatusListener
 * methods.
 */
public class GpsTestActivity extends AppCompatActivity implements GpsStatusListener {

    private LocationManager locationManager;
    private TextView inViewText, inUseText, fixText, positionText;
    private TableLayout satelliteTable;
    /**
     * True only between a registration in onResume and the matching removal in onPause. A resume
     * that stopped at the permission check leaves it false, so onPause then removes nothing.
     */
    private boolean listening = false;
    /**
     * Kept only in this instance, so the request is made at most once per activity object. After a
     * denied answer, later resumes return without listening.
     */
    private boolean permissionRequested = false;
    /**
     * Shared by the C/N0 and carrier frequency cells: one decimal, so 42.37 becomes 42.4.
     */
    DecimalFormat oneDecimal = new DecimalFormat("0.0");
    /**
     * Six decimals for latitude and longitude, so 12.3456789 becomes 12.345679.
     */
    DecimalFormat positionFormat = new DecimalFormat("0.000000");

    /**
     * Runs on the main-looper handler given at registration, so the forwarded calls may update
     * views directly.
     */
    private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onStarted() {
            onGpsStarted();
        }

        @Override
        public void onStopped() {
            onGnssStopped();
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            // Qualified because an unqualified onFirstFix() here would resolve inside this
            // anonymous class, whose only onFirstFix takes an int. The time to first fix is
            // dropped.
            GpsTestActivity.this.onFirstFix();
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            onGnssStatusChanged(status);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_test);
        setTitle(R.string.gnss_status);
        inViewText = findViewById(R.id.satellites_in_view);
        inUseText = findViewById(R.id.satellites_in_use);
        fixText = findViewById(R.id.gnss_fix_state);
        positionText = findViewById(R.id.gnss_position);
        satelliteTable = findViewById(R.id.satellite_table);
        // Zero counts and the searching text stay until the first status callback replaces them.
        inViewText.setText(getString(R.string.satellites_in_view, 0));
        inUseText.setText(getString(R.string.satellites_in_use, 0));
        fixText.setText(R.string.looking_for_signal);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the location permission it is asked for once; listening starts on the resume
        // that follows the answer.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            return;
        }
        // Registered together with the location request below, and both are undone together in
        // onPause.
        locationManager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
        // GPS_PROVIDER only, with a 1000 ms interval and a 0 m minimum distance, so fixes are not
        // held back while the device stands still.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, this);
        listening = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (listening) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
            locationManager.removeUpdates(this);
            listening = false;
        }
    }

    @Override
    public void onFirstFix() {
        // Set on the first fix after the engine starts; onGpsStarted brings back the searching
        // text on the next start.
        fixText.setText(R.string.gnss_fixed);
    }

    @Override
    public void onGpsStarted() {
        fixText.setText(R.string.looking_for_signal);
    }

    /**
     * The status callback sends its stop event to onGnssStopped, so nothing in this activity
     * reaches this method.
     */
    @Override
    public void onGpsStopped() {
    }

    @Override
    public void onGnssStopped() {
        fixText.setText(R.string.gnss_stopped);
    }

    /**
     * No NMEA listener is registered in this activity.
     */
    @Override
    public void onNmeaMessage(String nmeaSentence, long timestampMillis) {
    }

    /**
     * Rebuilds the table with one row per satellite: id, constellation, C/N0 in dB-Hz, carrier
     * frequency in MHz (or "-" when the receiver does not report it) and whether it is used in
     * the fix.
     */
    @Override
    public void onGnssStatusChanged(GnssStatus status) {
        int count = status.getSatelliteCount();
        int used = 0;
        // Keeps child 0 and drops every later row, which are the rows addRow built in the previous
        // call.
        satelliteTable.removeViews(1, satelliteTable.getChildCount() - 1);
        for (int i = 0; i < count; i++) {
            // Counts the satellites the receiver used in its latest fix; the total goes to
            // onFixCount below.
            if (status.usedInFix(i)) used++;
            // The GnssCarrierUtils value is divided by 1e6 and shown in MHz, so 1575420000 shows
            // as 1575.4.
            String carrier = status.hasCarrierFrequencyHz(i)
                    ? oneDecimal.format(GnssCarrierUtils.getCarrierFrequency(status, i) / 1e6)
                    : "-";
            // Svid numbers are per constellation, so two rows can share an id and differ only in
            // the constellation column. Satellites used in the fix get a check mark in the last
            // cell.
            addRow(String.valueOf(status.getSvid(i)),
                    constellationName(status.getConstellationType(i)),
                    oneDecimal.format(status.getCn0DbHz(i)),
                    carrier,
                    status.usedInFix(i) ? "\u2713" : "");
        }
        // In view counts every satellite in the status, used or not.
        inViewText.setText(getString(R.string.satellites_in_view, count));
        onFixCount(used);
    }

    /**
     * No measurement callback is registered in this activity.
     */
    @Override
    public void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
    }

    /**
     * The deprecated GpsStatus listener is not registered here; status comes through gnssCallback
     * instead.
     */
    @Deprecated
    @Override
    public void onGpsStatusChanged(int event, GpsStatus status) {
    }

    @Override
    public void onPositionChanged(double lat, double lon) {
        positionText.setText(positionFormat.format(lat) + ", " + positionFormat.format(lon));
    }

    @Override
    public void onFixCount(int count) {
        inUseText.setText(getString(R.string.satellites_in_use, count));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Receives the GPS updates requested in onResume, since the activity itself is the
        // listener.
        onPositionChanged(location.getLatitude(), location.getLongitude());
    }

    /**
     * Appends one row with one TextView per argument, in order, so the five values from
     * onGnssStatusChanged fill five columns. The padding is in raw pixels.
     */
    private void addRow(String... cells) {
        TableRow row = new TableRow(this);
        for (String text : cells) {
            TextView cell = new TextView(this);
            cell.setText(text);
            cell.setTextColor(Color.WHITE);
            cell.setPadding(8, 4, 8, 4);
            row.addView(cell);
        }
        satelliteTable.addView(row);
    }

    /**
     * Maps GnssStatus constellation constants to short labels; any type not listed gives a
     * question mark.
     */
    static String constellationName(int type) {
        switch (type) {
            case GnssStatus.CONSTELLATION_GPS:
                return "GPS";
            case GnssStatus.CONSTELLATION_SBAS:
                return "SBAS";
            case GnssStatus.CONSTELLATION_GLONASS:
                return "GLONASS";
            case GnssStatus.CONSTELLATION_QZSS:
                return "QZSS";
            case GnssStatus.CONSTELLATION_BEIDOU:
                return "BeiDou";
            case GnssStatus.CONSTELLATION_GALILEO:
                return "Galileo";
            case GnssStatus.CONSTELLATION_IRNSS:
                return "IRNSS";
            default:
                return "?";
        }
    }
}
