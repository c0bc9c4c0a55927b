/*
 * Robolectric tests for the g-force meter, the screen launch opens when an accelerometer is
 * present. Accelerometer values are fed in and the tests check the readouts, charts, pause, CSV
 * recording and sharing, decimal-comma formatting, calibration offsets, restart, the bottom-bar
 * chart and vector screens, the FFT preference and the info screen. Readings are divided by 9.8 to
 * give g, and tick advances time so the charts take a point.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.net.Uri;

import org.junit.Test;

import java.io.File;
import java.util.Locale;

public class GForceMeterTest extends MotionScreens {

    @Test
    public void showsChartsAndRecordsTheReadingsInG() throws Exception {
        launch(Sensor.TYPE_ACCELEROMETER);
        drawer(R.id.g_force_meter);
        assertTrue(screen() instanceof AccelerometerFragment);

        // 4.9 and 9.8 divide to 0.5 and 1.0 g. The total is sqrt(0.5² + 1²) = 1.118.
        feed(Sensor.TYPE_ACCELEROMETER, 4.9f, 0f, 9.8f);
        assertEquals("x: 0.500 ", text(R.id.x_values));
        assertEquals("y: 0.000 ", text(R.id.y_values));
        assertEquals("z: 1.000 ", text(R.id.z_values));
        assertEquals(" = 1.118", text(R.id.valueg));
        tick();
        // In the chart, series 0 holds x and series 3 holds the total.
        assertEquals(0.5, last(series(R.id.chart, 0)), 1e-6);
        assertEquals(1.118, last(series(R.id.chart, 3)), 1e-3);

        // paused, the readout keeps its values; resumed, it follows the sensor again
        click(R.id.bt_pause);
        feed(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
        assertEquals("x: 0.500 ", text(R.id.x_values));
        click(R.id.bt_pause);
        feed(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
        assertEquals("y: 1.000 ", text(R.id.y_values));

        // record wraps the feeds in a start and stop and saves under the given name. Each reading
        // becomes one row, so the file has a header and two rows.
        record("ride", () -> {
            feed(Sensor.TYPE_ACCELEROMETER, 4.9f, 0f, 9.8f);
            feed(Sensor.TYPE_ACCELEROMETER, 0f, -4.9f, 0f);
        });
        File saved = new File(context().getFilesDir(), "ride.csv");
        String[] lines = read(saved).split("\n");
        assertEquals("time,gFx,gFy,gFz,TgF", lines[0]);
        assertTrue(lines[1], lines[1].endsWith(",0.5000,0.0000,1.0000,1.118"));
        // The second reading, (0, -4.9, 0), gives -0.5 g on y with a total of 0.500. Axes are
        // written with four decimals and the total with three.
        assertTrue(lines[2], lines[2].endsWith(",0.0000,-0.5000,0.0000,0.500"));
        assertEquals(3, lines.length);
        // A named recording leaves no default accelerometer_log.csv behind, and the last file name
        // is kept under fileName.
        assertFalse(new File(context().getFilesDir(), "accelerometer_log.csv").exists());
        assertEquals("ride.csv", prefs().getString("fileName", null));

        Intent send = shared();
        assertEquals("ride.csv", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content URI with the app's provider authority, along with a
        // read grant.
        assertEquals("com.pririvo.physicstoolboxsuite.provider", stream.getAuthority());
        assertTrue(stream.toString(), stream.getPath().endsWith("/ride.csv"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void decimalCommaLocalesSeparateColumnsBySemicolons() throws Exception {
        Locale before = Locale.getDefault();
        // Under a decimal-comma locale, values are written as 0,5000 and the columns are separated
        // by semicolons. The finally block restores the default locale so later tests are not
        // affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            launch(Sensor.TYPE_ACCELEROMETER);
            record("komma", () -> feed(Sensor.TYPE_ACCELEROMETER, 4.9f, 0f, 9.8f));
            String[] lines = read(new File(context().getFilesDir(), "komma.csv")).split("\n");
            assertEquals("time;gFx;gFy;gFz;TgF", lines[0]);
            assertTrue(lines[1], lines[1].endsWith(";0,5000;0,0000;1,0000;1,118"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void calibrationOffsetsShiftEachAxis() {
        // The offsets are committed before launch so the screen reads them when it starts. They
        // are subtracted: 0.5 - 0.1 = 0.4 and 0 - (-0.25) = 0.25.
        prefs().edit().putFloat("offsetx", 0.1f).putFloat("offsety", -0.25f).commit();
        launch(Sensor.TYPE_ACCELEROMETER);
        feed(Sensor.TYPE_ACCELEROMETER, 4.9f, 0f, 9.8f);
        assertEquals("x: 0.400 ", text(R.id.x_values));
        assertEquals("y: 0.250 ", text(R.id.y_values));
        assertEquals("z: 1.000 ", text(R.id.z_values));
    }

    @Test
    public void restartRelaunchesTheScreen() {
        launch(Sensor.TYPE_ACCELEROMETER);
        // Restart finishes the activity and starts MainKotlinActivity again.
        click(R.id.restart_button);
        assertTrue(activity.isFinishing());
        assertEquals(MainKotlinActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bottomBarOpensTheFourChartsAndTheVector() throws Exception {
        launch(Sensor.TYPE_ACCELEROMETER);
        // The multichart screen gives each axis its own chart, so -9.8 on y shows up as -1.0 in
        // the y chart.
        bottom(R.id.multichart);
        assertTrue(screen() instanceof AccelerometerFragment2);
        feed(Sensor.TYPE_ACCELEROMETER, 4.9f, -9.8f, 0f);
        tick();
        assertEquals(0.5, last(series(R.id.xchart, 0)), 1e-6);
        assertEquals(-1.0, last(series(R.id.ychart, 0)), 1e-6);

        // The back stack is popped to return to the meter before the vector screen is picked.
        activity.getSupportFragmentManager().popBackStackImmediate();
        bottom(R.id.vector);
        assertTrue(screen() instanceof VectorGaugeFragment);
        click(R.id.proportions);
        feed(Sensor.TYPE_ACCELEROMETER, 4.9f, -9.8f, 0f);
        assertEquals("x: 0.500 ", text(R.id.x_values));
        assertEquals("y: -1.000 ", text(R.id.y_values));
    }

    @Test
    public void fftPreferenceShowsTheSpectrum() {
        // With the fftgforce preference set, launch opens the spectrum screen in place of the
        // meter.
        prefs().edit().putBoolean("fftgforce", true).commit();
        launch(Sensor.TYPE_ACCELEROMETER);
        assertTrue(String.valueOf(screen()), screen() instanceof FftFragment);
    }

    @Test
    public void infoNamesTheSensorAndMeasuresItsRate() throws Exception {
        launch(Sensor.TYPE_ACCELEROMETER);
        info();
        // Info opens a screen that names the accelerometer and measures its rate.
        assertTrue(screen() instanceof AccelerometerFragment3);
        assertSensorAndRate(Sensor.TYPE_ACCELEROMETER);
    }
}
