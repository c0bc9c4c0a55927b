/*
 * Tests the magnetometer screens reached from the launcher drawer. They cover the chart screen's
 * x, y and total readouts, its chart series and CSV recording, and the gauss preference. They also
 * cover the bottom-bar digital, four-chart and AR compass views, the dialog shown without the
 * sensor, and the info screen. Most tests start through launchWithCompass, then feed field
 * readings and read views through the MotionScreens helpers.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class MagnetometerTest extends MotionScreens {

    /**
     * Declares the compass feature and registers an accelerometer and a magnetic field sensor
     * before launching, then opens the magnetometer from the drawer.
     */
    private void launchWithCompass() {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        drawer(R.id.magnetometer);
    }

    @Test
    public void chartsAndRecordsTheFieldInMicrotesla() throws Exception {
        launchWithCompass();
        assertTrue(screen() instanceof MagnetometerFragment3);

        // A field of 30, -40, 0 µT is a 3-4-5 triangle, so the total is sqrt(900 + 1600) = 50.
        feed(Sensor.TYPE_MAGNETIC_FIELD, 30f, -40f, 0f);
        assertEquals("x: 30.00 ", text(R.id.x_values));
        assertEquals("y: -40.00 ", text(R.id.y_values));
        assertEquals(" = 50.00", text(R.id.valueg));
        // The chart is filled by a timed task, so tick waits for it before the last charted x
        // value is read.
        tick();
        assertEquals(30.0, last(series(R.id.chart, 0)), 1e-6);

        // The reading fed between the two record taps gives the first data row: 12, 0, -5 has a
        // total of sqrt(144 + 25) = 13.
        record("field", () -> feed(Sensor.TYPE_MAGNETIC_FIELD, 12f, 0f, -5f));
        String[] lines = read(new File(context().getFilesDir(), "field.csv")).split("\n");
        assertEquals("time,Bx,By,Bz,BT", lines[0]);
        // The row is matched by its ending because the leading time column differs from run to
        // run.
        assertTrue(lines[1], lines[1].endsWith(",12.00,0.00,-5.00,13.00"));
        // The stop dialog also shares the saved file; the path of the stream URI must end in the
        // chosen name plus .csv.
        Uri stream = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getPath().endsWith("/field.csv"));
    }

    @Test
    public void gaussPreferenceDividesByAHundred() {
        // commit writes the preference synchronously, so it is stored before the activity
        // launches.
        prefs().edit().putBoolean("gauss", true).commit();
        launchWithCompass();
        feed(Sensor.TYPE_MAGNETIC_FIELD, 30f, -40f, 0f);
        // With gauss on, values are divided by 100: 30 µT shows as 0.30, and the total of 50 shows
        // as 0.50.
        assertEquals("x: 0.30 ", text(R.id.x_values));
        assertEquals(" = 0.50", text(R.id.valueg));

        bottom(R.id.digital);
        assertTrue(screen() instanceof MagnetometerFragment2);
        feed(Sensor.TYPE_MAGNETIC_FIELD, 30f, -40f, 0f);
        assertEquals("0.50 G", text(R.id.tv_total));
    }

    @Test
    public void bottomBarOpensTheDigitalTotalTheFourChartsAndTheArCompass() throws Exception {
        launchWithCompass();
        bottom(R.id.digital);
        assertTrue(screen() instanceof MagnetometerFragment2);
        feed(Sensor.TYPE_MAGNETIC_FIELD, 30f, -40f, 0f);
        assertEquals("50.00 \u00B5T", text(R.id.tv_total));

        // The magnetometer is reopened from the drawer before each bottom-bar choice, so each
        // choice starts from its chart screen.
        drawer(R.id.magnetometer);
        bottom(R.id.multichart);
        assertTrue(screen() instanceof MagnetometerFragment4);
        feed(Sensor.TYPE_MAGNETIC_FIELD, 30f, -40f, 0f);
        tick();
        // The four-chart view has a separate chart for each component and one for the total: y is
        // -40 and the total is 50.
        assertEquals(-40.0, last(series(R.id.ychart, 0)), 1e-6);
        assertEquals(50.0, last(series(R.id.totalchart, 0)), 1e-6);

        drawer(R.id.magnetometer);
        bottom(R.id.compass3d);
        assertTrue(String.valueOf(screen()), screen() instanceof ArCompassFragment);
    }

    @Test
    public void withoutAMagnetometerADialogSaysSo() {
        // Only an accelerometer is registered and no compass feature is set, so the drawer item
        // leaves the accelerometer screen in place and shows a dialog.
        launch(Sensor.TYPE_ACCELEROMETER);
        drawer(R.id.magnetometer);
        assertTrue(screen() instanceof AccelerometerFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void infoShowsTheDescription() {
        launchWithCompass();
        info();
        assertTrue(screen() instanceof MagnetometerFragment);
        assertFalse(text(R.id.text_description).isEmpty());
    }
}
