/*
 * Checks the linear acceleration tool: the x, y and total labels and chart series, recording and
 * sharing the CSV, the game-rate-only preference, calibration offsets, and reopening the chart
 * after the back stack. It also covers the other views reached from the bottom bar or the fft
 * preference, the no-gyroscope notice and the info screen. The tool is expected only when the
 * gyroscope feature and a gyroscope sensor are both present at launch, which launchWithGyroscope
 * sets up.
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

public class LinearAccelerationTest extends MotionScreens {

    private void launchWithGyroscope() {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LINEAR_ACCELERATION);
        drawer(R.id.linear_accelerometer);
    }

    @Test
    public void showsAndRecordsLinearAccelerationInMetresPerSecondSquared() throws Exception {
        launchWithGyroscope();
        assertTrue(screen() instanceof LinearAccelerationFragment);

        feed(Sensor.TYPE_LINEAR_ACCELERATION, 3f, -4f, 0f);
        assertEquals("x: 3.000 ", text(R.id.x_values));
        assertEquals("y: -4.000 ", text(R.id.y_values));
        // The total is the vector length, √(3² + 4² + 0²) = 5, shown to three decimals.
        assertEquals(" = 5.000", text(R.id.valueg));
        tick();
        assertEquals(-4.0, last(series(R.id.chart, 1)), 1e-6);
        // Series 1 holds y and series 3 the total, so the chart keeps four series per reading.
        assertEquals(5.0, last(series(R.id.chart, 3)), 1e-6);

        record("sprint", () -> feed(Sensor.TYPE_LINEAR_ACCELERATION, 0f, 1.5f, 2f));
        String[] lines = read(new File(context().getFilesDir(), "sprint.csv")).split("\n");
        assertEquals("time,ax (m/s^2),ay (m/s^2),az (m/s^2),aT (m/s^2)", lines[0]);
        // Axis values are written to four decimals and the total to three: √(1.5² + 2²) = 2.5.
        assertTrue(lines[1], lines[1].endsWith(",0.0000,1.5000,2.0000,2.500"));
        Intent send = shared();
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getPath().endsWith("/sprint.csv"));
        // The share intent is plain text, and its body must carry the recorded values as well as
        // the file stream.
        assertEquals("text/plain", send.getType());
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("1.5000"));
    }

    @Test
    public void gameRateAloneStillDeliversReadings() {
        // Only the game rate is enabled, and readings must still reach the labels.
        prefs().edit().putBoolean("game", true).putBoolean("fastest", false)
                .putBoolean("normal", false).putBoolean("ui", false).commit();
        launchWithGyroscope();
        feed(Sensor.TYPE_LINEAR_ACCELERATION, 3f, -4f, 0f);
        assertEquals(" = 5.000", text(R.id.valueg));
    }

    @Test
    public void chartShowsNewReadingsAfterBackFromAnotherTab() throws Exception {
        launchWithGyroscope();
        bottom(R.id.multichart);
        // Popping the back stack returns from the multichart to the single chart, which must still
        // receive new readings.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(screen() instanceof LinearAccelerationFragment);
        feed(Sensor.TYPE_LINEAR_ACCELERATION, 3f, -4f, 0f);
        tick();
        assertEquals(5.0, last(series(R.id.chart, 3)), 1e-6);
    }

    @Test
    public void calibrationOffsetsAreSubtractedBeforeTheTotal() {
        // The offsets are subtracted from the raw values first: 3.5 − 0.5 = 3 and −5 − (−1) = −4.
        // The total of 5 therefore comes from the corrected values.
        prefs().edit().putFloat("offsetxl", 0.5f).putFloat("offsetyl", -1f).putFloat("offsetzl", 0f).commit();
        launchWithGyroscope();
        feed(Sensor.TYPE_LINEAR_ACCELERATION, 3.5f, -5f, 0f);
        assertEquals("x: 3.000 ", text(R.id.x_values));
        assertEquals("y: -4.000 ", text(R.id.y_values));
        assertEquals(" = 5.000", text(R.id.valueg));
    }

    @Test
    public void withoutAGyroscopeTheScreenSaysSo() {
        launch(Sensor.TYPE_ACCELEROMETER);
        drawer(R.id.linear_accelerometer);
        assertTrue(screen() instanceof NoGyroscopeFragment);
        assertEquals(activity.getString(R.string.linear_no_gyro), text(R.id.tv_total));
    }

    @Test
    public void bottomBarAndFftPreferenceOpenTheOtherViews() throws Exception {
        launchWithGyroscope();
        bottom(R.id.multichart);
        assertTrue(screen() instanceof MultiLinearGxyzFragment);
        feed(Sensor.TYPE_LINEAR_ACCELERATION, 3f, -4f, 0f);
        tick();
        assertEquals(3.0, last(series(R.id.xchart, 0)), 1e-6);

        activity.getSupportFragmentManager().popBackStackImmediate();
        bottom(R.id.vector);
        assertTrue(screen() instanceof LinearVectorFragment);

        // With fftlinear set, reopening the tool from the drawer must show FftFragment2 instead of
        // the chart.
        prefs().edit().putBoolean("fftlinear", true).commit();
        drawer(R.id.linear_accelerometer);
        assertTrue(String.valueOf(screen()), screen() instanceof FftFragment2);
    }

    @Test
    public void infoNamesTheSensorAndMeasuresItsRate() throws Exception {
        launchWithGyroscope();
        info();
        assertTrue(screen() instanceof LinearSensorFragment);
        assertRate(Sensor.TYPE_LINEAR_ACCELERATION);
    }
}
