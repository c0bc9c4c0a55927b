/*
 * Robolectric tests for the compass screen, which is opened from the navigation drawer. They check
 * how a heading becomes its degree and direction text, both from the orientation sensor and from
 * gravity combined with the magnetic field. They also check the calibration dialog, the dialog
 * shown on a device without a magnetometer, and the info screen. Each test first sets the device's
 * features and sensors, then launches and picks the drawer item, because the screen checks the
 * hardware when it opens.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class CompassTest extends MotionScreens {

    @Test
    public void showsTheHeadingWithItsDirectionAndCalibrates() {
        // The compass feature flag is set on the package manager before launching, so the drawer
        // item opens the compass screen and not a notice.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION);
        drawer(R.id.compass);
        assertTrue(screen() instanceof CompassFragment);

        // The first orientation value is the heading in degrees. The fraction is dropped and not
        // rounded: 45.5 is shown as 45, which falls in the NE sector.
        feed(Sensor.TYPE_ORIENTATION, 45.5f, 0f, 0f);
        // Idling the main looper runs the UI updates that were posted before the heading text is
        // read.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("45° NE", text(R.id.heading_text));
        // 200.5 is shown as 200, which falls in the S sector. This checks a second sector past
        // 180.
        feed(Sensor.TYPE_ORIENTATION, 200.5f, 0f, 0f);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("200° S", text(R.id.heading_text));

        // The calibrate button opens a dialog whose message is the calibrate_compass string.
        click(R.id.calibrate_button);
        Dialog calibrate = ShadowDialog.getLatestDialog();
        assertTrue(calibrate.isShowing());
        assertEquals(activity.getString(R.string.calibrate_compass),
                ((TextView) calibrate.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void withoutAnOrientationSensorTheHeadingHoldsTheGravityAndFieldReading() {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD);
        drawer(R.id.compass);
        // lying flat, top pointing west: the field's north lies along the phone's +x
        feed(Sensor.TYPE_GRAVITY, 0f, 0f, 9.81f);
        // The z component of the field is vertical and does not change the heading. With gravity
        // along +z, only the +x part counts, which gives 270, labelled W.
        feed(Sensor.TYPE_MAGNETIC_FIELD, 20f, 0f, -40f);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("270° W", text(R.id.heading_text));
    }

    @Test
    public void withoutAMagnetometerADialogSaysSo() {
        // With only an accelerometer and no compass feature, picking the compass leaves the
        // accelerometer screen in place and shows a dialog over it.
        launch(Sensor.TYPE_ACCELEROMETER);
        drawer(R.id.compass);
        assertTrue(screen() instanceof AccelerometerFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void infoShowsTheDescription() {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION);
        drawer(R.id.compass);
        // Info replaces the compass with its description screen, which must have text.
        info();
        assertTrue(screen() instanceof CompassDescriptionFragment);
        assertFalse(text(R.id.text_description).isEmpty());
    }
}
