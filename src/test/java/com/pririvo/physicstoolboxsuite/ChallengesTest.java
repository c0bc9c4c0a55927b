/*
 * Runs each challenge end to end on the JVM. openPlay opens the launcher, taps its play drawer
 * item and builds the play list from the intent it fires. startChallenge taps a row, builds the
 * challenge from the next intent, waits for the sensor listener and pages past the play texts.
 * Each test then feeds sensor readings or a fake microphone, advancing the looper clock between
 * them, and reads the saved task count from the progress store. Further tests cover the welcome
 * dialog, resetting progress, a row whose sensor is missing and a refused microphone permission.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.media.MediaRecorder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pririvo.physicstoolboxsuite.challengefrags.TaskStateFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Each of the nine challenges, started from the play list the launcher's drawer opens, completes
 * its first task stage on fed input; the stage is saved and the list shows it.
 */
public class ChallengesTest extends AppTest {

    /**
     * The list and the open challenge; a test that nulls challenge has already destroyed it.
     */
    private ActivityController<MainActivityPlay> play;
    private ActivityController<ChallengeActivity> challenge;

    @After
    public void closeChallenge() {
        // The audio source is static, so it is cleared so that a sine set by the pitch test does
        // not reach later tests' recorders.
        ShadowAudioRecord.clearSource();
        // Pauses the challenge, which stops its readers and microphone threads.
        if (challenge != null) challenge.pause().stop().destroy();
    }

    @Test
    public void accelerometerCountsAJumpOfPeakTroughAndPeak() {
        addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        start(ChallengeType.Accelerometer);
        // The z value stays at 7.81 except for readings 10 to 12, which give a peak of 20, a
        // trough of 0 and a peak of 16.
        float[] sums = {20f, 0f, 16f};
        for (int i = 0; i < 30; i++) {
            // Each step moves the looper clock 25 ms before the reading, so the 30 readings span
            // 750 ms of simulated time.
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            feed(Sensor.TYPE_LINEAR_ACCELERATION, 0f, 0f, i >= 10 && i < 13 ? sums[i - 10] : 7.81f);
        }
        assertFirstStageSaved(ChallengeType.Accelerometer);
    }

    @Test
    public void barometerCountsARiseOverTheFirstReading() {
        addSensor(Sensor.TYPE_PRESSURE);
        start(ChallengeType.Barometer);
        // The first reading is the reference; 17 more at 1006, 310 ms apart, hold the rise for
        // 5270 ms of looper time.
        feed(Sensor.TYPE_PRESSURE, 1000f);
        feedEvery(310, 17, Sensor.TYPE_PRESSURE, 1006f);
        assertFirstStageSaved(ChallengeType.Barometer);
    }

    @Test
    public void barometerKeepsCountingAfterThePauseAndResume() {
        addSensor(Sensor.TYPE_PRESSURE);
        start(ChallengeType.Barometer);
        // Pausing and resuming before any reading checks that the count still runs after the
        // listener is re-registered.
        challenge.pause().resume();
        feed(Sensor.TYPE_PRESSURE, 1000f);
        feedEvery(310, 17, Sensor.TYPE_PRESSURE, 1006f);
        assertFirstStageSaved(ChallengeType.Barometer);
    }

    @Test
    public void compassCountsPointingNorth() {
        addSensor(Sensor.TYPE_ORIENTATION);
        start(ChallengeType.Compass);
        // Reads 355 on the first value, 23 times, 260 ms apart, which is 5980 ms of looper time.
        feedEvery(260, 23, Sensor.TYPE_ORIENTATION, 355f, 0f, 0f);
        assertFirstStageSaved(ChallengeType.Compass);
    }

    @Test
    public void gForceMeterCountsOneGOnX() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        start(ChallengeType.GForceMeter);
        // Reads 9.8 on x only, 10 times, 510 ms apart.
        feedEvery(510, 10, Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
        assertFirstStageSaved(ChallengeType.GForceMeter);
    }

    @Test
    public void magnetometerCountsAStrongField() {
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        start(ChallengeType.Magnetometer);
        // The field (300, 400, 0) has magnitude 500, since 300² + 400² = 500²; it is sent 11
        // times, 510 ms apart.
        feedEvery(510, 11, Sensor.TYPE_MAGNETIC_FIELD, 300f, 400f, 0f);
        assertFirstStageSaved(ChallengeType.Magnetometer);
    }

    @Test
    public void photometerCountsDimLight() {
        addSensor(Sensor.TYPE_LIGHT);
        start(ChallengeType.Photometer);
        feedEvery(310, 17, Sensor.TYPE_LIGHT, 10f);
        assertFirstStageSaved(ChallengeType.Photometer);
    }

    @Test
    public void proximeterCountsTheFirstCover() {
        // With a maximum range of 5, the first reading at 5 is uncovered and saves nothing; after
        // 700 ms a reading of 0 is the cover.
        shadowOf(addSensor(Sensor.TYPE_PROXIMITY)).setMaximumRange(5f);
        start(ChallengeType.Proximeter);
        feed(Sensor.TYPE_PROXIMITY, 5f);
        assertEquals(0, tasks(ChallengeType.Proximeter));
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        feed(Sensor.TYPE_PROXIMITY, 0f);
        assertFirstStageSaved(ChallengeType.Proximeter);
    }

    @Test
    public void pitchDetectorCountsAB4FromTheMicrophone() {
        shadowOf(application()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // An amplitude-8000 sine at 493.88 Hz from sample 0 on. The reader runs on its own thread,
        // so the test waits on the store instead of feeding.
        ShadowAudioRecord.setSource(sine(8000, 493.88, 0));
        start(ChallengeType.PitchDetector);
        await(() -> tasks(ChallengeType.PitchDetector) == 1);
        assertFirstStageSaved(ChallengeType.PitchDetector);
    }

    @Test
    @Config(shadows = QuietRecorder.class)
    public void soundMeterCountsAQuietRoom() {
        shadowOf(application()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start(ChallengeType.SoundMeter);
        await(() -> tasks(ChallengeType.SoundMeter) == 1);
        assertFirstStageSaved(ChallengeType.SoundMeter);
    }

    @Test
    public void playWelcomesOnItsFirstOpeningOnly() {
        play = openPlay();
        // Counts across every dialog shown in the test, so a second welcome on the next opening
        // would make this 2.
        assertEquals(1, welcomes());
        play.pause().stop().destroy();
        play = openPlay();
        assertEquals(1, welcomes());
    }

    /** The play list's welcome dialogs shown so far. */
    private static long welcomes() {
        String welcome = context().getString(R.string.startup_welcome_message);
        // Only dialogs whose standard message view holds the welcome text count; dialogs without a
        // message view are skipped.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> {
            TextView message = dialog.findViewById(android.R.id.message);
            return message != null && welcome.contentEquals(message.getText());
        }).count();
    }

    @Test
    public void resetProgressClearsTheListAndTheStore() {
        addSensor(Sensor.TYPE_PRESSURE);
        addSensor(Sensor.TYPE_LIGHT);
        // Stored progress: Barometer has one task and its question done, Photometer two tasks;
        // both sensors are added so their rows are available.
        progress().edit().putInt("Barometer.TASKS", 1).putBoolean("Barometer.QUESTION", true)
                .putInt("Photometer.TASKS", 2).commit();
        play = openPlay();
        // Before the reset, the Barometer row shows 1 of 1 with the question done.
        assertEquals(String.format(context().getString(R.string.challenge_progress_question), 1, 1),
                progressText(play.get(), ChallengeType.Barometer));

        Toolbar bar = play.get().findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem reset = bar.getMenu().findItem(R.id.menu_main_reset_progress);
        // The reset item is taken from the action bar's menu and handled directly; true means the
        // activity consumed it.
        assertTrue(play.get().onOptionsItemSelected(reset));
        ShadowLooper.idleMainLooper();

        // The store is emptied, and each row shows 0 done of that challenge's total: 1 for
        // Barometer, 2 for Photometer.
        assertTrue(progress().getAll().isEmpty());
        assertEquals(String.format(context().getString(R.string.challenge_progress), 0, 1),
                progressText(play.get(), ChallengeType.Barometer));
        assertEquals(String.format(context().getString(R.string.challenge_progress), 0, 2),
                progressText(play.get(), ChallengeType.Photometer));
    }

    @Test
    public void challengeWithoutItsSensorIsShownUnavailableAndDoesNotStart() {
        play = openPlay();
        // No sensors are added, so the Barometer row is unavailable.
        View row = row(play.get(), ChallengeType.Barometer);

        assertEquals(context().getString(R.string.challenge_unavailable),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // performClick returns false when the row has no click listener, and no activity is
        // started.
        assertFalse(row.performClick());
        assertNull(shadowOf(play.get()).getNextStartedActivity());
    }

    @Test
    public void refusedMicrophoneClosesTheChallenge() {
        play = openPlay();
        assertTrue(row(play.get(), ChallengeType.SoundMeter).performClick());
        // RECORD_AUDIO is not granted here, so the challenge has to ask for it.
        challenge = Robolectric.buildActivity(ChallengeActivity.class, shadowOf(play.get()).getNextStartedActivity()).setup();
        // The request is made off the main thread, so the test waits until Robolectric has
        // recorded it.
        await(() -> shadowOf(challenge.get()).getLastRequestedPermission() != null);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(challenge.get()).getLastRequestedPermission().requestedPermissions);

        // Answers with a denial under the request code the activity used.
        challenge.get().onRequestPermissionsResult(shadowOf(challenge.get()).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        assertTrue(challenge.get().isFinishing());
    }

    /** A microphone whose peak amplitude is always 10, about 31 dB on the sound meter. */
    @Implements(MediaRecorder.class)
    public static class QuietRecorder extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            // Returns 10 on every call.
            return 10;
        }
    }

    private static Application application() {
        return (Application) context();
    }

    /** Reads take a little time, as a real microphone's do, so the reader thread does not spin. */
    private static int pause(int size) {
        try {
            // Sleeps 5 ms whatever the size and returns the size unchanged; await calls it with 0
            // just for the sleep.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }

    private void start(ChallengeType type) {
        // Each start builds a fresh launcher and list.
        play = openPlay();
        challenge = startChallenge(play, type);
    }

    private void assertFirstStageSaved(ChallengeType type) {
        // Expects one task stored under the type's TASKS key. The challenge is then destroyed and
        // nulled so closeChallenge skips it, and the list, read after play resumes, must show 1
        // done of the type's taskCount.
        assertEquals(1, tasks(type));
        challenge.pause().stop().destroy();
        challenge = null;
        play.resume();
        assertEquals(String.format(context().getString(R.string.challenge_progress), 1, type.taskCount),
                progressText(play.get(), type));
    }

    private static void feedEvery(long millis, int times, int sensor, float... values) {
        // The looper clock moves millis before each reading, so times × millis of simulated time
        // pass; for example, 17 × 310 ms = 5270 ms.
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
            feed(sensor, values);
        }
    }

    /** Opens the play list from the launcher's drawer. */
    static ActivityController<MainActivityPlay> openPlay() {
        // The launcher is held locally rather than in controller, so the base class does not pause
        // it again; its fragments are still removed through the lifecycle tracker.
        ActivityController<MainKotlinActivity> main = launcher();
        drawer(main.get(), R.id.play);
        // The launcher goes to the background, as it does when the list opens over it.
        main.pause().stop();
        // The play list is built from the intent that the drawer tap started.
        return Robolectric.buildActivity(MainActivityPlay.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    /** The list row of this challenge, scrolled into view. */
    static View row(MainActivityPlay play, ChallengeType type) {
        ListView list = play.findViewById(R.id.challenge_menulist);
        // Rows are found by ordinal, so the list order must follow the ChallengeType enum.
        // setSelection scrolls the row into view, and the 20 ms idle lets the list lay it out.
        list.setSelection(type.ordinal());
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // Children are indexed from the first visible row: ordinal 7 with row 4 first visible is
        // child 3.
        return list.getChildAt(type.ordinal() - list.getFirstVisiblePosition());
    }

    static String progressText(MainActivityPlay play, ChallengeType type) {
        return ((TextView) row(play, type).findViewById(android.R.id.text2)).getText().toString();
    }

    /**
     * Taps the challenge's row, starts the challenge it asks for, waits for its permissions to be
     * resolved and pages through its play texts to the first task stage.
     */
    static ActivityController<ChallengeActivity> startChallenge(ActivityController<MainActivityPlay> play, ChallengeType type) {
        // The listener count before the tap lets the wait below notice the challenge's own new
        // listener.
        int listeners = shadowOf(sensorManager()).getListeners().size();
        assertTrue(row(play.get(), type).performClick());
        // The list pauses as the challenge opens over it.
        play.pause();
        ActivityController<ChallengeActivity> challenge = Robolectric.buildActivity(ChallengeActivity.class,
                shadowOf(play.get()).getNextStartedActivity()).setup();
        // The task fragment sits in the child fragment manager of the sensor fragment, and both
        // are found by tag; a missing tag ends in a NullPointerException or a ClassCastException.
        TaskStateFragment task = (TaskStateFragment) challenge.get().getSupportFragmentManager()
                .findFragmentByTag("SEN_FRAG_TAG").getChildFragmentManager().findFragmentByTag("TaskStateFragment");
        // The fragment asks for its permissions on a thread of its own; the grant posts the
        // registration of its sensor listener to the main thread.
        if (type.sensorTypes.length > 0) await(() -> shadowOf(sensorManager()).getListeners().size() > listeners);
        View next = challenge.get().findViewById(R.id.button_task_frag_next);
        while (task.isPlayMode()) assertTrue(next.performClick());
        return challenge;
    }

    static int tasks(ChallengeType type) {
        // Returns 0 when the challenge has stored nothing.
        return progress().getInt(type.name() + ".TASKS", 0);
    }

    static SharedPreferences progress() {
        // A separate preferences file, not the default one that prefs() returns.
        return context().getSharedPreferences("net.examplevendor.physicstoolboxplay.PROGRESS", Context.MODE_PRIVATE);
    }

    /** Lets the main looper run (its clock moving on) until the condition holds, for at most 15 s. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is on the wall clock while each round moves the looper's clock 50 ms, so
        // background threads get real time and posted work gets simulated time. Unlike the base
        // class's 3 s version, which this hides, it fails on timeout.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            pause(0);
        }
    }
}
