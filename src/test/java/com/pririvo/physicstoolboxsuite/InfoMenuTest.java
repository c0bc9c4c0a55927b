/*
 * Walks the listed tool screens of the main activity and checks the settings and info menu items
 * on each, then checks the orientation lock item. launch turns on the hardware features, registers
 * sensors and grants audio, location and camera permissions before the activity starts, so each
 * drawer entry gets the needed feature, sensor or permission. Every menu click idles the main
 * looper, so the fragment work it triggers is finished before the next check.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class InfoMenuTest extends AppTest {

    private static MainKotlinActivity launch() {
        for (String feature : new String[]{PackageManager.FEATURE_SENSOR_GYROSCOPE, PackageManager.FEATURE_SENSOR_PROXIMITY,
                PackageManager.FEATURE_SENSOR_COMPASS, PackageManager.FEATURE_SENSOR_BAROMETER, PackageManager.FEATURE_LOCATION_GPS}) {
            shadowOf(context().getPackageManager()).setSystemFeature(feature, true);
        }
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LINEAR_ACCELERATION,
                Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PRESSURE}) {
            addSensor(type);
        }
        shadowOf((Application) context()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        return launcher().get();
    }

    /**
     * The shadow delivers the item to the activity as though it were chosen from the options menu.
     */
    private static void menu(MainKotlinActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        ShadowLooper.idleMainLooper();
    }

    /** Settings opens the screen's own preferences, from the screen and from its description. */
    private static void assertSettings(MainKotlinActivity activity, String screen, Class<?> preferences) {
        menu(activity, R.id.action_settings);
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // click started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (preferences == null) {
            // A null preferences class means settings must start no activity for that screen.
            assertNull(screen, started);
        } else {
            assertEquals(screen, preferences.getName(), started.getComponent().getClassName());
        }
    }

    /** On each screen the code names, info shows its description and settings its preferences. */
    @Test
    public void infoShowsTheDescriptionAndSettingsTheScreensPreferences() {
        // Each row lists the drawer item, then the fragment expected after info (null when info
        // must keep the tool shown), then the preferences activity settings must start (null when
        // it must start none).
        Object[][] screens = {
                {R.id.g_force_meter, AccelerometerFragment3.class, PreferencesAccelerometer.class},
                {R.id.linear_accelerometer, LinearSensorFragment.class, PreferencesLinear.class},
                {R.id.gyroscope, GyroscopeFragment2.class, PreferencesGyroscope.class},
                {R.id.inclinometer, InclinometerDescriptionFragment.class, PreferencesOrientation.class},
                {R.id.sound_meter, SoundDescriptionFragment.class, PreferencesSound.class},
                {R.id.tone_detector, ToneDescriptionFragment.class, PreferencesTone.class},
                {R.id.tone_generator, ToneGeneratorDescriptionFragment.class, PreferencesColor.class},
                {R.id.oscilloscope, OscilloscopeDescriptionFragment.class, PreferencesColor.class},
                {R.id.light_meter, LightDescriptionFragment.class, PreferencesLight.class},
                {R.id.color_detector, ColorDetectorDescriptionFragment.class, null},
                {R.id.proximeter, ProximeterDescriptionFragment.class, PreferencesProximeter.class},
                {R.id.roller_coaster, null, PreferencesRoller.class},
                {R.id.ruler, RulerDescriptionFragment.class, PreferencesRuler.class},
                {R.id.compass, CompassDescriptionFragment.class, PreferencesColor.class},
                {R.id.magnetometer, MagnetometerFragment.class, PreferencesMagnetometer.class},
                {R.id.barometer, null, PreferencesBarometer.class},
                {R.id.system_temperature, null, PreferencesBatteryTemperatture.class},
                {R.id.gps, null, PreferencesGPS.class},
        };
        MainKotlinActivity activity = launch();
        for (Object[] screen : screens) {
            // The resource entry name labels failures with the screen that broke.
            String name = activity.getResources().getResourceEntryName((Integer) screen[0]);
            drawer(activity, (Integer) screen[0]);
            Fragment tool = shown(activity);
            assertSettings(activity, name, (Class<?>) screen[2]);

            menu(activity, R.id.menu_info);
            Class<?> description = (Class<?>) screen[1];
            if (description == null) {
                // With no description listed, info must leave the very same fragment instance in
                // place.
                assertTrue(name, tool == shown(activity));
                continue;
            }
            Fragment shown = shown(activity);
            // The description must be of the listed class and have a created view.
            assertTrue(name + " shows " + shown, description.isInstance(shown) && shown.getView() != null);
            // Settings from the description must open the same preferences as from the tool
            // itself.
            assertSettings(activity, name, (Class<?>) screen[2]);
            // info again on the description changes nothing
            menu(activity, R.id.menu_info);
            assertTrue(name, shown == shown(activity));
        }
    }

    /** The lock toggles landscape / portrait and stores "orientation", which the screens then read. */
    @Test
    public void orientationLockTogglesAndIsStored() {
        MainKotlinActivity activity = launch();
        // The first toggle from the default requests landscape and stores 1 under "orientation".
        menu(activity, R.id.menu_portrait_lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(1, prefs().getInt("orientation", -1));

        // Opening another screen afterwards must keep the stored landscape lock.
        drawer(activity, R.id.roller_coaster);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        menu(activity, R.id.menu_portrait_lock);
        ShadowLooper.idleMainLooper();
        // The second toggle switches to portrait and stores 0, and the sound meter opened next
        // keeps portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, prefs().getInt("orientation", -1));
        drawer(activity, R.id.sound_meter);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
