/*
 * Drives each settings screen of the app under Robolectric and checks checkbox ticks, stored
 * shared preferences and started intents. Rows are tapped the way a user would: open builds and
 * resumes the activity and drains the main looper, click finds the row by its position in the
 * screen's list adapter, and ticked reads the checkbox. Stored values come from AppTest's prefs(),
 * which every step of one test shares. Calibration follows a fixed order: tap the settings row,
 * build the calibration activity from the intent that row started, feed a sensor reading, then
 * confirm the dialog.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SettingsTest extends AppTest {
    /**
     * Shared key groups reused by many screens; within each group, tapping one checkbox is
     * expected to untick all the others.
     */
    private static final String[] RATE = {"fastest", "normal"};
    private static final String[] LINE = {"linesmall", "linemedium", "linelarge"};

    /** Each settings screen with its groups of boxes of which exactly one is ticked. */
    private static final Object[][] SCREENS = {
            {PreferencesAccelerometer.class, RATE, LINE},
            {PreferencesActivity.class, RATE},
            {PreferencesAltimeter.class, new String[]{"inHg", "hPa", "mmHg"}, LINE},
            {PreferencesBarometer.class, new String[]{"inHg", "hPa", "mmHg", "Pa"}, RATE, LINE},
            {PreferencesBatteryTemperatture.class, new String[]{"kmh", "mph"}},
            {PreferencesColor.class},
            {PreferencesGPS.class, new String[]{"ms", "mph"}},
            {PreferencesGyroscope.class, RATE, LINE},
            {PreferencesHygrometer.class, RATE, LINE},
            {PreferencesLight.class, new String[]{"lux", "footcandle"}, LINE},
            {PreferencesLinear.class, RATE, LINE},
            {PreferencesMagnetometer.class, new String[]{"microtesla", "gauss"}, RATE, LINE},
            {PreferencesOrientation.class, RATE, LINE},
            {PreferencesProximeter.class},
            {PreferencesRoller.class, new String[]{"accelbaro", "accelgyro", "accellinear", "linearbaro"}},
            {PreferencesRuler.class},
            {PreferencesSound.class, LINE},
            {PreferencesThermometer.class, new String[]{"celcius", "farenheit", "kelvin"}, RATE, LINE},
            {PreferencesTone.class},
    };

    @SuppressWarnings("unchecked")
    private static <T extends PreferenceActivity> T open(Class<T> type) {
        // setup() takes the activity to resumed; the idle then runs posted work so the preference
        // list is filled before the test reads it.
        T activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the row of this preference in the screen's list. */
    private static void click(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        // A key the screen lacks fails here with the key as the message, not later as a null
        // pointer.
        assertNotNull(key, preference);
        // The root adapter's items are compared by identity with the preference, and the click
        // position adds the list's header count because ListView positions include headers while
        // the adapter's indices do not.
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                activity.getListView().performItemClick(null, i + activity.getListView().getHeaderViewsCount(), 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when the preference exists but no adapter item is that same object.
        fail(key + " is not listed");
    }

    private static boolean ticked(PreferenceActivity activity, String key) {
        // Throws if the key is absent or is not a CheckBoxPreference, so every group key must be a
        // checkbox.
        return ((CheckBoxPreference) activity.findPreference(key)).isChecked();
    }

    /** Every settings screen opens with its rows; in each exclusive group the tapped box is the only one ticked. */
    @Test
    public void everyScreenShowsItsPreferencesAndGroupsKeepOneBoxTicked() {
        for (Object[] screen : SCREENS) {
            // Entry 0 of each row is the screen class; every later entry is one exclusive group.
            Class<? extends PreferenceActivity> type = (Class<? extends PreferenceActivity>) screen[0];
            PreferenceActivity activity = open(type);
            String name = type.getSimpleName();
            // Both the preference hierarchy and the list shown on screen must be non-empty.
            assertTrue(name, activity.getPreferenceScreen().getPreferenceCount() > 0);
            assertTrue(name, activity.getListView().getAdapter().getCount() > 0);
            for (int g = 1; g < screen.length; g++) {
                String[] group = (String[]) screen[g];
                // A box that is already ticked is skipped. With RATE and "fastest" ticked at
                // start, round one taps only "normal" and round two taps only "fastest", so every
                // key gets tapped from an unticked state.
                for (int round = 0; round < 2; round++) {
                    for (String key : group) {
                        if (ticked(activity, key)) continue;
                        click(activity, key);
                        for (String other : group) {
                            assertEquals(name + " tapped " + key + ", " + other, other.equals(key), ticked(activity, other));
                            // The fallback is the opposite of the expected value: true for the
                            // others and false for the tapped key. A key that was never written
                            // therefore fails.
                            assertEquals(name + " stored " + other, other.equals(key), prefs().getBoolean(other, !other.equals(key)));
                        }
                    }
                }
            }
            // Each screen is finished before the next one is built.
            activity.finish();
        }
    }

    /** On a fresh install the boxes show what the g-force meter reads, so the first tap changes it. */
    @Test
    public void freshInstallTicksTheBoxesTheMeterReadsAsOn() {
        PreferencesAccelerometer activity = open(PreferencesAccelerometer.class);
        // No preferences have been written yet, so these ticks come from the screen's own
        // defaults.
        for (String key : new String[]{"fastest", "comma", "axisAX", "axisAY", "axisAZ", "axisAG"}) assertTrue(key, ticked(activity, key));
        assertFalse(ticked(activity, "normal"));
        click(activity, "axisAX");
        // The fallback true means the tap must actually have stored false.
        assertFalse(prefs().getBoolean("axisAX", true));
    }

    /** The link rows of every screen start their intents: store, web pages, e-mail chooser, about page. */
    @Test
    public void linkRowsStartTheirIntents() {
        for (Object[] screen : SCREENS) {
            // Every screen is tried with the same six link keys; the keys a screen lacks are
            // skipped below.
            PreferenceActivity activity = open((Class<? extends PreferenceActivity>) screen[0]);
            String name = activity.getClass().getSimpleName();
            for (String key : new String[]{"rate_app", "website", "community", "twitt", "email_developer", "aboutus"}) {
                // the altimeter shares the barometer's resource but its code handles no about row
                if (activity.findPreference(key) == null || activity instanceof PreferencesAltimeter && key.equals("aboutus")) continue;
                click(activity, key);
                // Each call removes the next started intent from the queue, so every click is
                // checked against its own intent.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertNotNull(name + " " + key, started);
                switch (key) {
                    case "rate_app":
                        assertEquals(name, "market", started.getData().getScheme());
                        break;
                    case "email_developer":
                        // The e-mail row may start either ACTION_SEND directly or a chooser that
                        // wraps it in EXTRA_INTENT.
                        Intent send = Intent.ACTION_CHOOSER.equals(started.getAction())
                                ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
                        assertEquals(name, Intent.ACTION_SEND, send.getAction());
                        break;
                    case "aboutus":
                        assertEquals(name, AboutUsActivity.class.getName(), started.getComponent().getClassName());
                        break;
                    default:
                        assertEquals(name + " " + key, Intent.ACTION_VIEW, started.getAction());
                        // The prefix "http" accepts both http and https links.
                        assertTrue(name + " " + key, started.getData().getScheme().startsWith("http"));
                }
            }
            activity.finish();
        }
    }

    /** The settings the launcher's settings item opens on its first screen, the g-force meter. */
    private PreferencesAccelerometer gForceSettingsFromLauncher() {
        // Sets the shared controller to the launcher; its settings menu item must start an intent,
        // and the settings activity is built from that intent so it gets whatever extras the
        // launcher adds.
        controller = launcher();
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        return (PreferencesAccelerometer) Robolectric.buildActivity(PreferencesAccelerometer.class, started).setup().get();
    }

    /** With no app-store app on the device, "rate app" leaves the settings screen open. */
    @Test
    public void rateAppWithoutAStoreKeepsTheSettingsOpen() {
        PreferencesAccelerometer activity = gForceSettingsFromLauncher();
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so the "market" link fails as it would on a device without a store.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity, "rate_app");
        // The failed start must be handled inside the activity without finishing it.
        assertFalse(activity.isFinishing());
    }

    /** Tapping the ticked box of the rate pair keeps it the ticked and stored one. */
    @Test
    public void tappingTheTickedRateBoxKeepsItTicked() {
        PreferencesAccelerometer activity = gForceSettingsFromLauncher();
        // On a fresh install "fastest" is already ticked, so this taps the ticked box.
        click(activity, "fastest");
        assertTrue(ticked(activity, "fastest"));
        assertFalse(ticked(activity, "normal"));
        assertTrue(prefs().getBoolean("fastest", false));
    }

    /** The go-Pro rows show the upgrade dialog; "no thanks" buys nothing and opens nothing. */
    @Test
    public void goProRowsShowTheirDialog() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        // "fastest" is stored true and nine readings are fed so that the row's summary can show a
        // measured rate ending in " Hz".
        prefs().edit().putBoolean("fastest", true).commit();
        PreferencesAccelerometer activity = open(PreferencesAccelerometer.class);
        for (int i = 0; i < 9; i++) feed(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        assertTrue(activity.findPreference("fastest").getSummary().toString().endsWith(" Hz"));
        // Each pro row must show a dialog containing the go-Pro image.
        for (String key : new String[]{"movingaverage", "kalman", "lowpass", "game"}) {
            click(activity, key);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(key, dialog.isShowing());
            assertNotNull(key, dialog.findViewById(R.id.goProDialogImage));
            // The negative button must dismiss the dialog without starting any activity.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(key, dialog.isShowing());
            assertNull(key, shadowOf(activity).getNextStartedActivity());
        }
    }

    /** Calibration from the accelerometer settings: the fed reading becomes offsets in g (gravity off z); zero clears them. */
    @Test
    public void calibrateGForceStoresTheMeasuredOffsets() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        // startCalibration checks that the row starts CalibrateGForceFragment and builds it from
        // that intent.
        Activity calibrate = startCalibration(PreferencesAccelerometer.class, "calibrategforce", CalibrateGForceFragment.class);
        // The reading is in m/s². Divided by 9.8 it gives 0.1, -0.05 and 0.95, and z minus 1 g
        // gives -0.05, which are the stored offsets.
        feed(Sensor.TYPE_ACCELEROMETER, 0.98f, -0.49f, 9.31f);
        confirmCalibration(calibrate);
        // The fallback 9 is far from every expected value, so a missing key fails.
        assertEquals(0.1f, prefs().getFloat("offsetx", 9), 1e-4);
        assertEquals(-0.05f, prefs().getFloat("offsety", 9), 1e-4);
        assertEquals(-0.05f, prefs().getFloat("offsetz", 9), 1e-4);

        calibrate = startCalibration(PreferencesAccelerometer.class, "calibrategforce", CalibrateGForceFragment.class);
        // The second button of a new calibration stores a zero offset and finishes at once, with
        // no dialog.
        calibrate.findViewById(R.id.button2).performClick();
        assertTrue(calibrate.isFinishing());
        assertEquals(0f, prefs().getFloat("offsetz", 9), 0);
    }

    /** Calibration from the linear settings stores the fed reading as it is. */
    @Test
    public void calibrateLinearStoresTheMeasuredOffsets() {
        addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        Activity calibrate = startCalibration(PreferencesLinear.class, "calibratelinear", CalibrateLinearActivity.class);
        // Linear acceleration carries no gravity, so the raw reading is expected back unchanged,
        // with zero tolerance.
        feed(Sensor.TYPE_LINEAR_ACCELERATION, 0.2f, -0.3f, 0.4f);
        confirmCalibration(calibrate);
        assertEquals(0.2f, prefs().getFloat("offsetxl", 9), 0);
        assertEquals(-0.3f, prefs().getFloat("offsetyl", 9), 0);
        assertEquals(0.4f, prefs().getFloat("offsetzl", 9), 0);
    }

    private static Activity startCalibration(Class<? extends PreferenceActivity> settings, String key, Class<? extends Activity> expected) {
        PreferenceActivity activity = open(settings);
        click(activity, key);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The tapped row must target the expected calibration class before that class is built
        // from the intent.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    private static void confirmCalibration(Activity calibrate) {
        calibrate.findViewById(R.id.calibratebutton).performClick();
        // Advances the main looper's clock by 3.2 s, running the delayed work started by the
        // calibrate button so that the confirm dialog is showing.
        ShadowLooper.idleMainLooper(3200, TimeUnit.MILLISECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button stores the offsets and closes the calibration activity.
        assertTrue(calibrate.isFinishing());
    }
}
