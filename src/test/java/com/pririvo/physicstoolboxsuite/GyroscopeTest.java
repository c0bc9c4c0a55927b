/*
 * Checks the gyroscope tool through the MotionScreens helpers. It covers the chart screen with its
 * x, y and z labels, recording to a CSV that is then shared, the per-axis charts reached from the
 * bottom bar, the fallback on a device without a gyroscope, and the info screen. The gyroscope
 * feature flag and a gyroscope sensor are both set before launch whenever the real tool is
 * expected.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.net.Uri;

import org.junit.Test;

import java.io.File;

public class GyroscopeTest extends MotionScreens {

    @Test
    public void chartsAndRecordsTheRatesInRadiansPerSecond() throws Exception {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE);
        drawer(R.id.gyroscope);
        assertTrue(screen() instanceof GyroscopeFragment);

        // Labels round to two decimals, so 3.14159 shows as 3.14.
        feed(Sensor.TYPE_GYROSCOPE, 0.25f, -1.5f, 3.14159f);
        assertEquals("x: 0.25 ", text(R.id.x_values));
        assertEquals("y: -1.50 ", text(R.id.y_values));
        assertEquals("z: 3.14 ", text(R.id.z_values));
        tick();
        // After tick, series 1 of the main chart holds the y rate of the latest reading.
        assertEquals(-1.5, last(series(R.id.chart, 1)), 1e-6);

        // record runs the lambda while a recording named spin is active. The file then sits in the
        // app's files directory and is attached to the share intent.
        record("spin", () -> feed(Sensor.TYPE_GYROSCOPE, 1f, 2f, -3f));
        String[] lines = read(new File(context().getFilesDir(), "spin.csv")).split("\n");
        assertEquals("time,wx (rad/s),wy (rad/s),wz (rad/s)", lines[0]);
        assertTrue(lines[1], lines[1].endsWith(",1.00,2.00,-3.00"));
        Uri stream = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getPath().endsWith("/spin.csv"));

        // The multichart view draws each axis on its own chart, so z is series 0 of zchart.
        bottom(R.id.multichart);
        assertTrue(screen() instanceof GyroXyzFragment);
        feed(Sensor.TYPE_GYROSCOPE, 0.5f, 0f, -2f);
        assertEquals("z: -2.00 ", text(R.id.z_values));
        tick();
        assertEquals(-2.0, last(series(R.id.zchart, 0)), 1e-6);
    }

    @Test
    public void withoutAGyroscopeNoSensorScreenShows() {
        // Only an accelerometer is registered and the gyroscope feature stays off, so the drawer
        // falls back to NoSensorFragment.
        launch(Sensor.TYPE_ACCELEROMETER);
        drawer(R.id.gyroscope);
        assertTrue(screen() instanceof NoSensorFragment);
    }

    @Test
    public void infoNamesTheSensorAndMeasuresItsRate() throws Exception {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE);
        drawer(R.id.gyroscope);
        info();
        assertTrue(screen() instanceof GyroscopeFragment2);
        assertSensorAndRate(Sensor.TYPE_GYROSCOPE);
    }
}
