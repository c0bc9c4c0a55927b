/*
 * Tests the stroboscope's normal and stable modes, which switch the camera torch from threads
 * whose singleton tasks expose a running flag and the delay in delayMs. Real time passes through
 * pass(), which sleeps and then moves the paused main-looper clock forward by however far it has
 * fallen behind wall time, so delays read from SystemClock and from the wall clock stay close.
 * openStroboscope records both clocks before the activity opens. Torch state is read from the back
 * camera's parameters, nextSwitch timestamps each change, and strobesAtTheChosenRate checks
 * labels, period and pause. close stops the activity and waits for both tasks to end, so each test
 * starts with no flashing.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class StroboscopeTest extends AppTest {

    /**
     * Set by openStroboscope and read by close().
     */
    private ActivityController<MainKotlinActivity> controller;

    @After
    public void close() throws InterruptedException {
        // The wait covers both modes, since either task may still be running.
        if (controller != null) controller.pause().stop();
        // the flashing threads end within one period
        await(() -> !StroboscopeTask.getInstance().running && !StableStroboscopeTask.getInstance().running);
    }

    private MainKotlinActivity openStroboscope() {
        // Both clocks are stamped together; pass() measures the lag against these stamps, so they
        // must be set before pass is used.
        realStart = System.currentTimeMillis();
        deviceStart = SystemClock.uptimeMillis();
        controller = openFromDrawer(R.id.stroboscope);
        return controller.get();
    }

    private static void flashAndCamera() {
        // Both the flash feature and the camera permission are needed; without the feature, the
        // drawer only shows a toast.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static long realStart, deviceStart;

    /** Lets real time pass, the device clock (SystemClock) keeping up with it. */
    private static void pass(long millis) throws InterruptedException {
        Thread.sleep(millis);
        // Example: 500 ms of wall time and 450 ms of device time since open gives a lag of 50 ms
        // to idle. A lag of zero or less idles nothing, so the device clock never runs ahead.
        long lag = (System.currentTimeMillis() - realStart) - (SystemClock.uptimeMillis() - deviceStart);
        if (lag > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lag));
    }

    /** Lets real time pass until the condition holds (at most 3 s). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 150 rounds of 20 ms bound the wait at about 3 s.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) pass(20);
        assertTrue(condition.getAsBoolean());
    }

    /** The torch as the camera's settings hold it (every open of the back camera shares them). */
    private static boolean torch() {
        // Each call opens camera 0 again and relies on the parameters being shared, so it sees the
        // torch the task set.
        return Camera.Parameters.FLASH_MODE_TORCH.equals(Camera.open(0).getParameters().getFlashMode());
    }

    /** Waits for the torch to switch (at most 3 s) and returns when it did. */
    private static long nextSwitch() throws InterruptedException {
        boolean before = torch();
        // 600 rounds of 5 ms bound the wait at about 3 s; the returned time is wall-clock.
        for (int i = 0; i < 600 && torch() == before; i++) pass(5);
        assertTrue("no switch", torch() != before);
        return System.currentTimeMillis();
    }

    /** Sets the rate on the screen's seek bar, checks its labels and the flashing, then pauses it. */
    private static void strobesAtTheChosenRate(Fragment fragment, java.util.function.BooleanSupplier running) throws Exception {
        // progress 80: 1000 - 10 * 80 = 200 ms a phase, 5 a second
        ((SeekBar) fragment.requireView().findViewById(R.id.SeekBar01)).setProgress(80);
        // At 200 ms a phase the labels read 5.00 per second and 200 ms.
        assertEquals("5.00", text(fragment, R.id.editText1));
        assertEquals("200", text(fragment, R.id.miliseconds));
        await(running);
        // a phase begun at the former rate ends first; then the torch switches every 200 ms
        nextSwitch();
        long first = nextSwitch();
        nextSwitch();
        nextSwitch();
        long phase = (nextSwitch() - first) / 3;
        assertTrue("phase " + phase, phase >= 120 && phase <= 350);

        // The fab pauses the flashing, and the torch must be left off.
        fragment.requireView().findViewById(R.id.fab).performClick();
        await(() -> !running.getAsBoolean());
        assertFalse(torch());
    }

    @Test
    public void stroboscopeFlashesTheTorchAtTheSeekBarsRateUntilPaused() throws Exception {
        flashAndCamera();
        MainKotlinActivity activity = openStroboscope();
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof StroboscopeFragment);
        // Normal mode is passed with its own running flag.
        strobesAtTheChosenRate(fragment, () -> StroboscopeTask.getInstance().running);

        // the second press starts it again
        fragment.requireView().findViewById(R.id.fab).performClick();
        // After the pause, another fab press must start the same task again.
        await(() -> StroboscopeTask.getInstance().running);
    }

    @Test
    public void stableModeFlashesLikewise() throws Exception {
        flashAndCamera();
        MainKotlinActivity activity = openStroboscope();
        // The beta button replaces the screen with the stable-mode fragment.
        shown(activity).requireView().findViewById(R.id.beta).performClick();
        ShadowLooper.idleMainLooper();
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof StableStroboscopeFragment);
        // leaving the first mode stopped its flashing
        await(() -> !StroboscopeTask.getInstance().running);
        strobesAtTheChosenRate(fragment, () -> StableStroboscopeTask.getInstance().running);
        ((SeekBar) fragment.requireView().findViewById(R.id.SeekBar01)).setProgress(100);
        // Progress 100 caps the stable task at 10 ms, as the normal mode does.
        assertEquals(10, StableStroboscopeTask.getInstance().delayMs);
    }

    @Test
    public void backFromStableModeWithinAFlashThenAnotherToolStopsTheFlashing() throws Exception {
        flashAndCamera();
        MainKotlinActivity activity = openStroboscope();
        // progress 0: 1000 ms a phase; the clicks below come early in one
        ((SeekBar) shown(activity).requireView().findViewById(R.id.SeekBar01)).setProgress(0);
        // With 1000 ms phases, the clicks after the first switch come early within one phase.
        await(() -> StroboscopeTask.getInstance().running);
        nextSwitch();
        shown(activity).requireView().findViewById(R.id.beta).performClick();
        ShadowLooper.idleMainLooper();
        // the returning screen finds the first thread still running and opens no camera
        shown(activity).requireView().findViewById(R.id.beta).performClick();
        ShadowLooper.idleMainLooper();
        // Leaving the stroboscope for the g-force meter must end the first task.
        drawer(activity, R.id.g_force_meter);
        await(() -> !StroboscopeTask.getInstance().running);
    }

    @Test
    public void withoutCameraPermissionThePauseButtonAndSeekBarDoNothing() {
        // The flash is present but the camera permission is not, so neither control may start the
        // task.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Fragment fragment = shown(openStroboscope());
        fragment.requireView().findViewById(R.id.fab).performClick();
        ((SeekBar) fragment.requireView().findViewById(R.id.SeekBar01)).setProgress(80);
        assertFalse(StroboscopeTask.getInstance().running);
    }

    @Test
    public void flashingStartsAgainWhenTheAppComesBack() throws Exception {
        flashAndCamera();
        MainKotlinActivity activity = openStroboscope();
        // progress 90: 100 ms a phase, so a stop is seen soon
        ((SeekBar) shown(activity).requireView().findViewById(R.id.SeekBar01)).setProgress(90);
        // Pausing the activity must stop each mode's task, and resuming must start it again; the
        // same check is then run for stable mode.
        BooleanSupplier first = () -> StroboscopeTask.getInstance().running;
        await(first);
        controller.pause();
        await(() -> !first.getAsBoolean());
        controller.resume();
        await(first);

        shown(activity).requireView().findViewById(R.id.beta).performClick();
        ShadowLooper.idleMainLooper();
        ((SeekBar) shown(activity).requireView().findViewById(R.id.SeekBar01)).setProgress(90);
        BooleanSupplier stable = () -> StableStroboscopeTask.getInstance().running;
        await(stable);
        controller.pause();
        await(() -> !stable.getAsBoolean());
        controller.resume();
        await(stable);
    }

    @Test
    public void rateLabelsStopAtOneHundredPerSecond() {
        flashAndCamera();
        Fragment fragment = shown(openStroboscope());
        SeekBar bar = fragment.requireView().findViewById(R.id.SeekBar01);
        // the bar starts one step in
        assertEquals(1, bar.getProgress());
        // Progress 2 gives 1000 - 20 = 980 ms, and 1000 / 980 = 1.0204 shows as "1.02".
        bar.setProgress(2);
        assertEquals("1.02", text(fragment, R.id.editText1));
        assertEquals("980", text(fragment, R.id.miliseconds));
        // Progress 99 gives 10 ms, which is 100 a second.
        bar.setProgress(99);
        assertEquals("100", text(fragment, R.id.editText1));
        assertEquals("10", text(fragment, R.id.miliseconds));
        // By the same formula progress 100 would give 0 ms; the labels and the task's delayMs stay
        // at 10.
        bar.setProgress(100);
        assertEquals("100", text(fragment, R.id.editText1));
        assertEquals("10", text(fragment, R.id.miliseconds));
        assertEquals(10, StroboscopeTask.getInstance().delayMs);
    }

    @Test
    public void withoutAFlashTheDrawerOnlyTellsSo() {
        // Without the flash feature, the drawer shows the toast and the g-force meter stays on
        // screen.
        MainKotlinActivity activity = openStroboscope();
        assertEquals("Unfortunately your device does not have a camera flash", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof AccelerometerFragment);
    }
}
