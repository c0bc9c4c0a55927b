/*
 * Exercises the inclinometer by feeding accelerometer, magnetic field, gravity and orientation
 * readings. It then checks the angle labels, the bubble's pitch and roll read from private fields
 * by reflection, the recorded CSV, and what happens when recording meets a teardown or a log that
 * cannot be opened. With an orientation sensor present, its readings move the bubble. Without one,
 * the bubble follows angles derived from the gravity reading. Patterns accept either a point or a
 * comma as decimal separator and a signed zero.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class InclinometerTest extends MotionScreens {

    @Test
    public void showsTheAnglesMovesTheBubbleAndRecords() throws Exception {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION);
        drawer(R.id.inclinometer);
        assertTrue(screen() instanceof InclinometerFragment);

        // lying flat, top pointing to magnetic north
        feed(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        // The field points along +y and downward, so with the phone flat the top edge faces
        // magnetic north and the azimuth reads zero.
        feed(Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f);
        String azimuth = activity.getString(R.string.azimuth);
        assertTrue(text(R.id.azimuth_value), text(R.id.azimuth_value).matches(azimuth + " -?0[.,]0+ "));
        // top edge raised by 30 degrees
        feed(Sensor.TYPE_ACCELEROMETER, 0f, 4.905f, 8.4957f);
        // atan2(4.905, 8.4957) is 30 degrees, which the screen shows as a pitch of -30. Float
        // rounding may give -29.999 instead.
        assertTrue(text(R.id.pitch_value), text(R.id.pitch_value).matches(".* -(30[.,]000|29[.,]999) "));
        assertTrue(text(R.id.roll_value), text(R.id.roll_value).matches(".* -?0[.,]0+ "));

        feed(Sensor.TYPE_ORIENTATION, 0f, 12f, -7f);
        // Idling five seconds of main-looper time runs the posted updates, so the bubble's fields
        // hold the fed angles.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        LevelToolView level = screen().requireView().findViewById(R.id.bubble);
        assertEquals(12f, angle(level, "pitch"), 0.05f);
        assertEquals(-7f, angle(level, "roll"), 0.05f);

        record("tilt", () -> {
            feed(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        });
        String[] lines = read(new File(context().getFilesDir(), "tilt.csv")).split("\n");
        assertEquals("time," + azimuth + "," + activity.getString(R.string.pitch) + ","
                + activity.getString(R.string.roll), lines[0]);
        // Lying flat again gives zero for azimuth, pitch and roll. The first column holds digits
        // and points only.
        assertTrue(lines[1], lines[1].matches("[0-9.]+,-?0[.0]*,-?0[.0]*,-?0[.0]*"));
        Uri stream = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getPath().endsWith("/tilt.csv"));
    }

    @Test
    public void withoutAnOrientationSensorTheBubbleHoldsTheGravityAngles() throws Exception {
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD);
        drawer(R.id.inclinometer);
        // gravity of a phone at pitch -25 and roll -20 degrees
        double pitch = Math.toRadians(25), roll = Math.toRadians(-20);
        feed(Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f);
        feed(Sensor.TYPE_GRAVITY, (float) (-9.81 * Math.cos(pitch) * Math.sin(roll)), (float) (9.81 * Math.sin(pitch)),
                (float) (9.81 * Math.cos(pitch) * Math.cos(roll)));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        LevelToolView level = screen().requireView().findViewById(R.id.bubble);
        assertEquals(-25f, angle(level, "pitch"), 0.05f);
        assertEquals(-20f, angle(level, "roll"), 0.05f);
    }

    @Test
    public void leavingWhileRecordingStopsTheSensorsAndWritesTheRows() throws Exception {
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        drawer(R.id.inclinometer);
        InclinometerFragment inclinometer = (InclinometerFragment) screen();
        feed(Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f);
        click(R.id.fab);
        feed(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        // Destroying the activity mid-recording must unregister the fragment's listener and leave
        // the log with the header plus the one fed row, two lines in total.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(shadowOf(sensorManager()).hasListener(inclinometer));
        assertEquals(2, read(new File(context().getFilesDir(), "accelerometer_log.csv")).split("\n").length);
    }

    @Test
    public void aLogThatCannotBeOpenedStartsNoRecording() {
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        drawer(R.id.inclinometer);
        // a folder where the log file should be
        new File(context().getFilesDir(), "accelerometer_log.csv").mkdirs();
        click(R.id.fab);
        // After the failed open, recordingState is still 0, and the second click shows no alert
        // dialog.
        assertEquals(0, ((InclinometerFragment) screen()).recordingState);
        click(R.id.fab);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Reads a private float field of LevelToolView by name. If that field is renamed,
     * getDeclaredField throws NoSuchFieldException.
     */
    private static float angle(LevelToolView level, String name) throws Exception {
        Field field = LevelToolView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(level);
    }

    @Test
    public void infoShowsTheDescription() {
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        drawer(R.id.inclinometer);
        info();
        assertTrue(screen() instanceof InclinometerDescriptionFragment);
        assertFalse(text(R.id.textView16).isEmpty());
    }
}
