/*
 * Drives the barometer screens through the launcher's drawer, with a pressure sensor added and fed
 * through the Android sensor API. Without the sensor the drawer shows a notice screen. With it,
 * the chart screen shows, plots and records readings in the unit the prefs choose, and its bottom
 * navigation leads to a digital readout and an altimeter. Each test writes its prefs before
 * opening the screen.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.util.List;

public class BarometerTest extends SensorScreens {

    private Fragment open() {
        // Kept in controller so the base class pauses and stops the launcher after the test.
        controller = openFromDrawer(R.id.barometer);
        return shown();
    }

    private static void barometer() {
        // Both the system feature and a pressure-type sensor are set up; a test that skips this
        // gets the no-barometer screen.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
        addSensor(Sensor.TYPE_PRESSURE);
    }

    @Test
    public void withoutABarometerTheDrawerShowsTheNoBarometerScreen() {
        Fragment fragment = open();
        assertTrue(fragment instanceof NoBarometerFragment);
        assertEquals(context().getString(R.string.barometer_not), text(fragment, R.id.tv_illuminance));
    }

    @Test
    public void chartShowsHectopascalsAsPaAndPlotsAndRecordsThem() throws Exception {
        barometer();
        Fragment fragment = open();
        assertTrue(fragment instanceof BarometerFragment2);
        View fab = fragment.requireView().findViewById(R.id.fab);

        // The first tap starts recording before the reading arrives; the second tap below stops it
        // and leads to the file-name dialog.
        fab.performClick();
        feed(Sensor.TYPE_PRESSURE, 1013.25f);
        // With no unit pref set, 1013.25 hPa is shown in pascals: 1013.25 × 100 gives 101325.00
        // Pa.
        assertEquals("101325.00 Pa", text(fragment, R.id.x_values));
        assertEquals(101325.0, awaitPoint(chart(fragment.requireView()).getSeriesAt(0)).getY(0), 0.01);

        fab.performClick();
        List<String> lines = saveAs("pressure", "pressure");
        assertEquals("time,P", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).endsWith(",101325.00"));
    }

    @Test
    public void chartConvertsToTheUnitChosenInThePrefs() {
        barometer();
        String[][] cases = {{"hPa", "1013.25 hPa"}, {"inHg", "29.92 inHg"}, {"mmHg", "760.00 mmHg"}};
        for (String[] unit : cases) {
            // Clearing first leaves exactly one unit flag set per case; for example, with only
            // inHg set, 1013.25 hPa must read 29.92 inHg.
            prefs().edit().clear().putBoolean(unit[0], true).commit();
            Fragment fragment = open();
            feed(Sensor.TYPE_PRESSURE, 1013.25f);
            assertEquals(unit[1], text(fragment, R.id.x_values));
            // Each launcher is closed before the next one opens.
            controller.pause().stop();
        }
        // The last launcher is already paused and stopped, so it is cleared to keep the base class
        // from pausing it a second time.
        controller = null;
    }

    @Test
    public void digitalScreenShowsThePressureAndRecordsIt() throws Exception {
        barometer();
        prefs().edit().putBoolean("hPa", true).commit();
        open();
        Fragment fragment = bottomNav(R.id.digital);
        assertTrue(fragment instanceof BarometerDigitalFragment);

        View fab = fragment.requireView().findViewById(R.id.fab);
        fab.performClick();
        feed(Sensor.TYPE_PRESSURE, 998.5f);
        assertEquals("998.50 hPa", text(fragment, R.id.tv_total));
        fab.performClick();
        List<String> lines = saveAs("digital", "digital");
        assertEquals("time,P", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).endsWith(",998.50"));
    }

    @Test
    public void altimeterWorksOutTheAltitudeFromTheSeaLevelPressure() {
        barometer();
        prefs().edit().putString("pressuresealevel", "1020").commit();
        open();
        Fragment fragment = bottomNav(R.id.altimeter);
        assertTrue(fragment instanceof AltimeterFragment);

        // A pressure equal to the sea-level pref gives 0 m. For 900 hPa the expected 1043.37 m
        // equals 44330 × (1 − (900/1020)^(1/5.255)).
        feed(Sensor.TYPE_PRESSURE, 1020f);
        assertEquals("0.00 m", text(fragment, R.id.altitude_value));
        feed(Sensor.TYPE_PRESSURE, 900f);
        assertEquals("1043.37 m", text(fragment, R.id.altitude_value));
        // The sea-level value shown comes from the pref string "1020", not from the readings.
        assertEquals("1020.00 hPa", text(fragment, R.id.sea_level_value));
    }
}
