/*
 * Drives the GPS tool screens under Robolectric by faking location fixes and GNSS status through
 * the shadow LocationManager, then reading back what the views show. Before opening the tool from
 * the drawer, each test turns on the GPS system feature and may grant fine location, and the
 * fragment shown depends on that permission. A simulated fix reaches the screen only after the
 * main looper is idled, which send does every time. Other tests switch through the bottom
 * navigation to the speedometer or to the advanced statistics activity, and one creates the
 * logging service on its own.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gps.BearingFormatter;
import speedometer.SpeedometerView;

public class GpsTest extends SensorScreens {

    /**
     * The feature and the permission are set before openFromDrawer because the screen is chosen
     * when it opens. The controller goes into the inherited field so that tests can later pause
     * and resume the activity.
     */
    private Fragment open(boolean permission) {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        if (permission) {
            shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        controller = openFromDrawer(R.id.gps);
        return shown();
    }

    /**
     * The assertions below convert these values: 10 m/s of speed is 36 km/h, and the altitude is
     * 34 m with 5 m of accuracy. The time comes from the wall clock, so recorded rows are checked
     * by their end only.
     */
    private static Location fix(float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.405);
        location.setAltitude(34);
        location.setSpeed(10);
        location.setBearing(bearing);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Idling the main looper runs the listener callbacks that simulateLocation queued there.
     * Without it the views would not yet show the fix.
     */
    private static void send(Location location) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    private static BottomNavigationView bottom(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    @Test
    public void withoutThePermissionTheNoticeShows() {
        Fragment fragment = open(false);
        assertTrue(fragment instanceof NoGpsPermissionFragment);
        assertEquals(context().getString(R.string.permission_required), text(fragment, R.id.permission_title));
    }

    /**
     * The first fab click starts recording before the fix arrives, so the fix becomes a logged
     * row. The second click stops recording, and saveAs reads the saved track back.
     */
    @Test
    public void loggerShowsTheFixAndRecordsIt() throws Exception {
        Fragment fragment = open(true);
        assertTrue(fragment instanceof GpsLoggerFragment);
        View fab = fragment.requireView().findViewById(R.id.fab);
        fab.performClick();
        send(fix(225));
        assertEquals("52.520000°", text(fragment, R.id.latitudeText));
        assertEquals("13.405000°", text(fragment, R.id.longitudeText));
        assertEquals("34.00 m", text(fragment, R.id.altitudeText));
        // 10 m/s times 3.6 gives 36.00 km/h.
        assertEquals("36.00 km/h", text(fragment, R.id.speedText));
        assertEquals("225° SW", text(fragment, R.id.directionText));
        assertEquals("± 5.00 m", text(fragment, R.id.accuracyText));

        fab.performClick();
        List<String> lines = saveAs("track", "track");
        assertEquals("time,Latitude,Longitude,,", lines.get(1));
        assertTrue(lines.get(2), lines.get(2).endsWith(",52.52,13.405,"));
    }

    @Test
    public void fixesStillArriveAfterThePauseAndResume() {
        Fragment fragment = open(true);
        // Pausing and resuming before the fix checks that location updates still reach the logger
        // after resume.
        controller.pause().resume();
        send(fix(225));
        assertEquals("52.520000°", text(fragment, R.id.latitudeText));
    }

    @Test
    public void mphPrefShowsImperialUnits() {
        // commit writes the preference synchronously, so the screen reads it when it opens.
        prefs().edit().putBoolean("mph", true).commit();
        Fragment fragment = open(true);
        send(fix(10));
        // With the mph preference set, 34 m is expected as 111.55 ft, 10 m/s as 22.37 mi/h and 5 m
        // of accuracy as ± 16.41 ft.
        assertEquals("111.55 ft", text(fragment, R.id.altitudeText));
        assertEquals("22.37 mi/h", text(fragment, R.id.speedText));
        assertEquals("± 16.41 ft", text(fragment, R.id.accuracyText));
    }

    @Test
    public void bearingNamesTheNearestCompassPoint() {
        // The expected names follow the nearest of eight points 45 degrees apart. For example, 350
        // is 10 from north, and 68 is 22 from east but 23 from north-east, so it names E. A
        // location with its bearing removed formats as "-".
        assertEquals("10° N", BearingFormatter.format(fix(10)));
        assertEquals("350° N", BearingFormatter.format(fix(350)));
        assertEquals("68° E", BearingFormatter.format(fix(68)));
        Location none = fix(0);
        none.removeBearing();
        assertEquals("-", BearingFormatter.format(none));
    }

    /** The texts the speedometer view draws, laid out at 400 × 400. */
    private static List<String> speedometerTexts(Fragment fragment) {
        SpeedometerView view = find(fragment.requireView(), SpeedometerView.class);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // The explicit layout gives the view the bitmap's 400 × 400 bounds before it draws.
        view.layout(0, 0, 400, 400);
        view.draw(canvas);
        // ShadowCanvas records each drawText call, so the loop collects the drawn strings in
        // order.
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void speedometerShowsTheSpeedInKmPerHour() {
        Fragment logger = open(true);
        // Selecting a bottom item swaps fragments, and that swap finishes only once the looper is
        // idled. That is why shown() is read afterwards.
        bottom(logger, R.id.bottom_navigation).setSelectedItemId(R.id.speedometer);
        ShadowLooper.idleMainLooper();
        Fragment fragment = shown();
        assertTrue(fragment instanceof SpeedometerGPSFragment);
        send(fix(0));
        // Advancing the main looper clock by two seconds runs work posted with delays up to that
        // span before the view is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<String> texts = speedometerTexts(fragment);
        // For the 10 m/s fix, the number 36 and the unit km/h are drawn as separate strings.
        assertTrue(texts.toString(), texts.contains("36"));
        assertTrue(texts.toString(), texts.contains("km/h"));
    }

    @Test
    public void speedometerStillMovesAfterThePauseAndResume() {
        Fragment logger = open(true);
        bottom(logger, R.id.bottom_navigation).setSelectedItemId(R.id.speedometer);
        ShadowLooper.idleMainLooper();
        Fragment fragment = shown();
        controller.pause().resume();
        send(fix(0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<String> texts = speedometerTexts(fragment);
        assertTrue(texts.toString(), texts.contains("36"));
    }

    @Test
    public void advancedStatsListsTheSatellitesOfTheGnssStatus() {
        Fragment logger = open(true);
        bottom(logger, R.id.bottom_navigation).setSelectedItemId(R.id.advanced_stats);
        // The advanced stats item starts a separate activity rather than swapping a fragment. The
        // test therefore takes the started intent and builds that activity from it.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GpsTestActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<GpsTestActivity> stats = Robolectric.buildActivity(GpsTestActivity.class, intent).setup();
        // The GPS satellite is used in the fix and has a 1575.42 MHz carrier frequency. The
        // Galileo satellite is not used and has no carrier frequency.
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 38.5f, 45, 90, true, true, true, true, 1575.42e6f, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GALILEO, 7, 21f, 10, 180, true, true, false, false, 0, false, 0)
                .build();
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateGnssStatus(status);
        ShadowLooper.idleMainLooper();

        GpsTestActivity activity = stats.get();
        // Two satellites are in view, and only the GPS one is used in the fix.
        assertEquals(activity.getString(R.string.satellites_in_view, 2), ((TextView) activity.findViewById(R.id.satellites_in_view)).getText().toString());
        assertEquals(activity.getString(R.string.satellites_in_use, 1), ((TextView) activity.findViewById(R.id.satellites_in_use)).getText().toString());
        TableLayout table = activity.findViewById(R.id.satellite_table);
        // Three children: index 0 is not checked here, while indexes 1 and 2 hold the two
        // satellites.
        assertEquals(3, table.getChildCount());
        // The cells read svid, constellation, C/N0 and the frequency in MHz to one decimal, plus a
        // check mark when the satellite is used. A missing frequency shows "-", and an unused
        // satellite leaves an empty last cell, hence the trailing space.
        assertEquals("12 GPS 38.5 1575.4 \u2713", row(table, 1));
        assertEquals("7 Galileo 21.0 - ", row(table, 2));
        stats.pause().stop();
    }

    @Test
    public void theLoggingServiceStopsWhenItsLogCannotBeOpened() throws Exception {
        // a file where the log's folder should be
        new File(Environment.getExternalStorageDirectory(), "PhysicsToolboxSuite").createNewFile();
        // Building and creating the service runs only onCreate. With a plain file taking the log
        // folder's name, the log cannot be opened there, and the service is expected to have
        // called stopSelf.
        GPSService service = Robolectric.buildService(GPSService.class).create().get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Joins the texts of a row's cells with single spaces. Each cell is cast to TextView, so a
     * cell of another type throws ClassCastException.
     */
    private static String row(TableLayout table, int index) {
        TableRow row = (TableRow) table.getChildAt(index);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (i > 0) text.append(' ');
            text.append(((TextView) row.getChildAt(i)).getText());
        }
        return text.toString();
    }
}
