/*
 * Tests the roller-coaster tool, which reads an accelerometer, linear acceleration, a gyroscope
 * and pressure together. With a barometer and default preferences it shows every sensor and
 * records them in one CSV row. Stored preferences, or a missing barometer, choose one of the
 * sensor-pair screens instead. The tests also cover a restart during recording, which writes
 * accelerometer_log.csv. They cover the accelgyro mode too, which writes to a PhysicsToolboxSuite
 * folder on external storage only after the storage permission is granted.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;

import java.io.File;

public class RollerCoasterTest extends MotionScreens {

    /**
     * Every test registers these four sensor types; only launchWithBarometer also declares the
     * barometer feature.
     */
    private static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_PRESSURE, Sensor.TYPE_LINEAR_ACCELERATION};

    /**
     * One reading per sensor; the accelerometer's 4.9, 0, 9.8 shows as 0.50, 0.00, 1.00 g, a
     * division by about 9.8.
     */
    private static void feedAll() {
        feed(Sensor.TYPE_ACCELEROMETER, 4.9f, 0f, 9.8f);
        feed(Sensor.TYPE_LINEAR_ACCELERATION, 0.5f, -1f, 2f);
        feed(Sensor.TYPE_GYROSCOPE, 1f, 0f, -0.25f);
        feed(Sensor.TYPE_PRESSURE, 1013.25f);
    }

    private void launchWithBarometer() {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
        launch(SENSORS);
    }

    @Test
    public void showsEverySensorAndRecordsThemInOneRow() throws Exception {
        launchWithBarometer();
        drawer(R.id.roller_coaster);
        assertTrue(String.valueOf(screen()), screen() instanceof SensorDataFragment);

        feedAll();
        assertEquals("x: 0.50 ", text(R.id.x_values));
        assertEquals("z: 1.00 ", text(R.id.z_values));
        // Going by the fed numbers, 0.50 and 2.00 here are the linear acceleration's x and z,
        // -0.25 is the gyroscope's z, and 1013.25 is the pressure.
        assertEquals("x: 0.50 ", text(R.id.max_range_textview));
        assertEquals("z: 2.00 ", text(R.id.azvalues));
        assertEquals("z: -0.25 ", text(R.id.gz_values));
        assertEquals("x: 1013.25 ", text(R.id.bx_values));

        // Only the pressure changes during recording, so the row keeps the other sensors' last
        // readings and ends in 1000.00.
        record("loop", () -> feed(Sensor.TYPE_PRESSURE, 1000f));
        String[] lines = read(new File(context().getFilesDir(), "loop.csv")).split("\n");
        assertEquals("time,gFx,gFy,gFz,ax,ay,az,wx,wy,wz,P", lines[0]);
        // Columns follow the header: three g values, then linear acceleration, rotation and
        // pressure.
        assertTrue(lines[1], lines[1].endsWith(",0.50,0.00,1.00,0.50,-1.00,2.00,1.00,0.00,-0.25,1000.00"));
        Uri stream = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getPath().endsWith("/loop.csv"));
    }

    @Test
    public void restartDuringARecordingWritesItsRows() throws Exception {
        launchWithBarometer();
        drawer(R.id.roller_coaster);
        feedAll();
        click(R.id.fab);
        feed(Sensor.TYPE_PRESSURE, 1000f);
        // Restarting while recording saves rows under the accelerometer_log name in the files
        // folder without asking for a name.
        click(R.id.restart_button);
        String[] lines = read(new File(context().getFilesDir(), "accelerometer_log.csv")).split("\n");
        assertEquals("time,gFx,gFy,gFz,ax,ay,az,wx,wy,wz,P", lines[0]);
        assertTrue(lines[1], lines[1].endsWith(",1.00,0.00,-0.25,1000.00"));
    }

    @Test
    public void accelGyroRecordsToTheExternalFolderOnceStorageIsGranted() throws Exception {
        prefs().edit().putBoolean("accelgyro", true).commit();
        // The storage permission is denied first, so the first record tap only asks for it and
        // writes nothing.
        shadowOf((Application) context()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launchWithBarometer();
        drawer(R.id.roller_coaster);
        assertTrue(String.valueOf(screen()), screen() instanceof RollerCoasterFragment);
        File folder = new File(Environment.getExternalStorageDirectory(), "PhysicsToolboxSuite");

        // without the permission a tap only asks for it
        click(R.id.fab);
        assertFalse(new File(folder, "accelerometer_log.csv").exists());

        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        feedAll();
        assertEquals("x: 0.50 ", text(R.id.x_values));
        // feedAll runs while recording, so the pressure in the data is 1013.25 rather than 1000.
        record("drop", RollerCoasterTest::feedAll);
        String[] lines = read(new File(folder, "drop.csv")).split("\n");
        assertEquals("time,gFx,gFy,gFz,ax,ay,az,wx,wy,wz,P", lines[0]);
        // The last row must carry all four sensors' readings.
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].endsWith(",0.50,0.00,1.00,0.50,-1.00,2.00,1.00,0.00,-0.25,1013.25"));
        Uri stream = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getPath().endsWith("/drop.csv"));
    }

    @Test
    public void withoutABarometerTheAccelerationAndRotationPairShows() {
        // Without the barometer feature, the same sensors open the acceleration-and-rotation pair
        // screen.
        launch(SENSORS);
        drawer(R.id.roller_coaster);
        assertTrue(String.valueOf(screen()), screen() instanceof RollerCoasterFragment);
    }

    @Test
    public void preferencesChooseTheOtherSensorPairs() {
        prefs().edit().putBoolean("accellinear", true).commit();
        launchWithBarometer();
        drawer(R.id.roller_coaster);
        assertTrue(String.valueOf(screen()), screen() instanceof AccelLinearFragment);

        // Clearing accellinear and setting linearbaro switches to the
        // linear-acceleration-and-pressure screen, which shows the pressure under bx_values.
        prefs().edit().putBoolean("accellinear", false).putBoolean("linearbaro", true).commit();
        drawer(R.id.roller_coaster);
        assertTrue(String.valueOf(screen()), screen() instanceof RollerCoasterFragment2);
        feedAll();
        assertEquals("x: 1013.25 ", text(R.id.bx_values));
    }
}
