/*
 * Robolectric tests that walk every item of the navigation drawer. One test runs on a device that
 * has every listed feature, sensor and permission, and checks the screen and title each item
 * shows, or the activity and string extra it starts. The other runs on a device with the features
 * off, no sensors added and the permissions denied, and checks the notice screens, toasts and
 * dialogs shown instead. launch sets up the device first and then starts the launcher past its
 * intro, because the items check the hardware when they are picked.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTest {
    /**
     * The three arrays are switched together by launch: features on or off, sensors added or not,
     * and permissions granted or denied.
     */
    private static final String[] FEATURES = {PackageManager.FEATURE_SENSOR_BAROMETER, PackageManager.FEATURE_SENSOR_GYROSCOPE,
            PackageManager.FEATURE_SENSOR_PROXIMITY, PackageManager.FEATURE_SENSOR_LIGHT, PackageManager.FEATURE_SENSOR_COMPASS,
            PackageManager.FEATURE_LOCATION_GPS, PackageManager.FEATURE_CAMERA_FLASH};
    private static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT,
            Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ROTATION_VECTOR};
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};

    /** Starts the launcher past the intro on a device with (or without) every sensor, feature and permission. */
    static MainKotlinActivity launch(boolean hardware) {
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        // Every feature is set explicitly, so launch(false) turns them off and does not rely on
        // the defaults.
        for (String feature : FEATURES) pm.setSystemFeature(feature, hardware);
        if (hardware) {
            for (int type : SENSORS) addSensor(type);
            shadowOf((Application) context()).grantPermissions(PERMISSIONS);
        } else {
            shadowOf((Application) context()).denyPermissions(PERMISSIONS);
        }
        return launcher().get();
    }

    /** Every drawer item: its screen and title, or the activity it starts (and that activity's extra). */
    @Test
    public void everyItemOpensItsScreenAndTitle() {
        // Each row holds a menu item id, the fragment or activity class it should show, and then
        // either a title string resource, the name of a string extra, or null. For activity rows,
        // the extra's name is also its expected value; for example, spectrum_analyzer starts
        // AnalyzerActivity with extra "spectrum" set to "spectrum".
        Object[][] items = {
                {R.id.g_force_meter, AccelerometerFragment.class, R.string.g_force_meter},
                {R.id.linear_accelerometer, LinearAccelerationFragment.class, R.string.lineal_accel},
                {R.id.gyroscope, GyroscopeFragment.class, R.string.gyroscope},
                {R.id.barometer, BarometerFragment2.class, R.string.baro},
                {R.id.roller_coaster, SensorDataFragment.class, R.string.roller_coaster},
                {R.id.proximeter, ProximeterFragment.class, R.string.proximeter},
                {R.id.ruler, RulerFragment.class, R.string.ruler},
                {R.id.protractor, com.pririvo.physicstoolboxsuite.activities.MainActivity.class, null},
                {R.id.magnetometer, MagnetometerFragment3.class, R.string.magnetometer},
                {R.id.compass, CompassFragment.class, R.string.compass},
                {R.id.gps, GpsLoggerFragment.class, R.string.gps},
                {R.id.inclinometer, InclinometerFragment.class, R.string.inclinometer},
                {R.id.light_meter, LightSensorFragment.class, R.string.light_meter},
                {R.id.color_detector, ColorDetectorFragment.class, R.string.color_detector},
                {R.id.sound_meter, SoundMeterFragment.class, R.string.sound_meter},
                {R.id.tone_detector, PitchFragment.class, R.string.tone_detector},
                {R.id.oscilloscope, OscilloscopeFragment.class, R.string.oscilloscope},
                {R.id.spectrum_analyzer, AnalyzerActivity.class, "spectrum"},
                {R.id.spectrogram, AnalyzerActivity.class, "spectrogram"},
                {R.id.multi_record, MultiSensorSetupFragment.class, R.string.multi_record},
                {R.id.tone_generator, ToneGeneratorFragment.class, R.string.tone_generator},
                {R.id.color_generator, ColorGeneratorFragment.class, R.string.color_generator},
                {R.id.stroboscope, StroboscopeFragment.class, R.string.stroboscope},
                {R.id.play, MainActivityPlay.class, null},
                {R.id.manual_data_plot, ManualDataEntryFragment.class, R.string.manual_data_plot},
                {R.id.dual_sensor, DualSensorSelectionFragment.class, R.string.dual_sensor},
                {R.id.magna_ar, net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer.LaunchScreenActivity.class, null},
                {R.id.system_temperature, BatteryTemperatureFragment.class, R.string.system_temperature},
                {R.id.wifi, WifiDigitalFragment.class, R.string.wifi_analyzer},
        };
        MainKotlinActivity activity = launch(true);
        NavigationView navigationView = activity.findViewById(R.id.navigation_view);
        // Comparing the table's length with the menu size, 29 items, makes any added or removed
        // menu item fail this test until the table matches.
        assertEquals(items.length, navigationView.getMenu().size());
        for (Object[] item : items) {
            // The resource entry name labels each assertion, so a failure names the item that
            // broke.
            String name = activity.getResources().getResourceEntryName((Integer) item[0]);
            drawer(activity, (Integer) item[0]);
            Class<?> expected = (Class<?>) item[1];
            // getNextStartedActivity takes the intent off the queue, so each item sees only the
            // activity it started itself.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (Activity.class.isAssignableFrom(expected)) {
                assertEquals(name, expected.getName(), started.getComponent().getClassName());
                if (item[2] != null) assertEquals(name, item[2], started.getStringExtra((String) item[2]));
            } else {
                // Items that show a fragment must start no activity, and must set the toolbar
                // title to their own string.
                assertNull(name, started);
                assertTrue(name + " shows " + shown(activity), expected.isInstance(shown(activity)));
                assertEquals(name, activity.getString((Integer) item[2]), activity.titleView.getText().toString());
            }
        }
    }

    /** Without the sensor, feature or permission an item shows its notice screen, dialog or toast instead. */
    @Test
    public void missingHardwareOrPermissionShowsTheNotice() {
        MainKotlinActivity activity = launch(false);
        // These items show a notice screen in place of the tool, with the tool's title kept in the
        // toolbar.
        Object[][] notices = {
                {R.id.gyroscope, NoSensorFragment.class, R.string.gyroscope},
                {R.id.linear_accelerometer, NoGyroscopeFragment.class, R.string.lineal_accel},
                {R.id.protractor, NoSensorFragment.class, R.string.protractor},
                {R.id.tone_detector, PitchPermissionFragment.class, R.string.tone_detector},
                {R.id.multi_record, PermissionRequestFragment.class, R.string.multi_record},
                {R.id.barometer, NoBarometerFragment.class, R.string.baro},
        };
        for (Object[] notice : notices) {
            drawer(activity, (Integer) notice[0]);
            assertTrue(String.valueOf(shown(activity)), ((Class<?>) notice[1]).isInstance(shown(activity)));
            assertEquals(activity.getString((Integer) notice[2]), activity.titleView.getText().toString());
        }
        // After the notice screens, the support action bar is hidden.
        assertFalse(activity.getSupportActionBar().isShowing());
        // This screen is kept so the check further down can show that items which answer with a
        // toast, a dialog or nothing leave it in place.
        Fragment before = shown(activity);

        // GPS without its feature flag shows no new screen. The test only checks this through the
        // unchanged screen further down.
        drawer(activity, R.id.gps);
        drawer(activity, R.id.proximeter);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("proximity sensor"));
        drawer(activity, R.id.stroboscope);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("camera flash"));
        // The magnetometer and compass items both show the no_magnetometer dialog. It is dismissed
        // so the next getLatestDialog returns a new one.
        for (int id : new int[]{R.id.magnetometer, R.id.compass}) {
            drawer(activity, id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.no_magnetometer), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
        }
        assertTrue(before == shown(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With GPS now present but location permission still denied, the item shows the permission
        // notice under the GPS title.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        drawer(activity, R.id.gps);
        assertTrue(shown(activity) instanceof NoGpsPermissionFragment);
        assertEquals(activity.getString(R.string.gps), activity.titleView.getText().toString());
    }
}
