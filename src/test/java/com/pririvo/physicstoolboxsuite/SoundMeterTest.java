/*
 * Checks the sound meter's chart and digital screens against a microphone whose peak amplitude the
 * test sets, covering the decibel text, chart points, CSV recording, the share intent and the
 * permission prompt. grantMicrophone grants RECORD_AUDIO and sets the shared amplitude before the
 * meter is opened from the drawer. The recorder shadow returns that amplitude to whichever thread
 * polls it. openSoundMeter keeps the controller so close can swap out the meter's view and stop
 * the activity after each test.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Registers LoudRecorder for every test in this class, replacing Robolectric's own MediaRecorder
 * shadow.
 */
@Config(shadows = SoundMeterTest.LoudRecorder.class)
public class SoundMeterTest extends AppTest {

    /**
     * The sound meters read the microphone through MediaRecorder.getMaxAmplitude, which neither the
     * audio-record source nor ShadowMediaRecorder serves: this recorder hears a fixed peak.
     */
    @Implements(MediaRecorder.class)
    public static class LoudRecorder extends ShadowMediaRecorder {
        /**
         * Static so every recorder instance hears the same peak; volatile because the test thread
         * writes it while the meter's polling reads it.
         */
        static volatile int amplitude;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }
    }

    /**
     * close() relies on this field, so openSoundMeter must store the controller here.
     */
    private ActivityController<MainKotlinActivity> controller;

    @After
    public void close() {
        // A test that never opened the meter has nothing to tear down.
        if (controller == null) return;
        // the meters tick until their view goes (the activity itself is left alive)
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_frame, new Fragment()).commitNow();
        controller.pause().stop();
    }

    private MainKotlinActivity openSoundMeter() {
        // openFromDrawer opens the launcher and picks the drawer's sound-meter item; that launcher
        // is kept for close().
        controller = openFromDrawer(R.id.sound_meter);
        return controller.get();
    }

    private static void grantMicrophone(int amplitude) {
        // The permission has to be granted before the meter opens, so the meter finds it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LoudRecorder.amplitude = amplitude;
    }

    private static XYSeries chartSeries(Fragment fragment) throws Exception {
        // The level series is the chart's first series.
        return chart(fragment.requireView()).getSeriesAt(0);
    }

    @Test
    public void chartsTheLevelInDecibelsAndRecordsTimeAndGain() throws Exception {
        // 20 log10(1000 / 0.00911881965) - 40 = 60.80 dB
        grantMicrophone(1000);
        MainKotlinActivity activity = openSoundMeter();
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof SoundMeterFragment);
        // The assert that follows reports the text actually shown if the wait ran out.
        await(() -> text(fragment, R.id.x_values).equals("60.80 dB"));
        assertEquals("60.80 dB", text(fragment, R.id.x_values));
        XYSeries series = chartSeries(fragment);
        await(() -> series.getItemCount() > 1);
        assertTrue(series.getItemCount() > 1);
        // The newest point equals the displayed level, and consecutive points sit 0.1 apart on the
        // time axis.
        assertEquals(60.80, series.getY(series.getItemCount() - 1), 0.01);
        assertEquals(0.1, series.getX(1) - series.getX(0), 1e-9);

        View fab = fragment.requireView().findViewById(R.id.fab);
        // The first press starts recording and the second stops it. At least four buffered rows
        // are awaited so the file has data rows, and saveAs answers the file-name dialog.
        fab.performClick();
        SoundMeterFragment meter = (SoundMeterFragment) fragment;
        await(() -> meter.getRowBuffer().size() >= 4);
        assertTrue(meter.getRowBuffer().size() >= 4);
        fab.performClick();
        saveAs("noise");
        List<String> lines = Files.readAllLines(new File(context().getFilesDir(), "noise.csv").toPath());
        assertEquals("time,gain", lines.get(0));
        assertTrue(lines.size() >= 3);
        // A row is the time with one or two integer digits and three decimals, a comma, then the
        // gain.
        assertTrue(lines.get(1), lines.get(1).matches("\\d{1,2}\\.\\d{3},60\\.80"));

        // Saving starts a chooser that wraps an ACTION_SEND whose subject is the file name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("noise.csv", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void digitalMeterShowsTheLevelAndRecordsIt() throws Exception {
        // Ten times the amplitude of the chart test.
        grantMicrophone(10000);
        MainKotlinActivity activity = openSoundMeter();
        BottomNavigationView bottom = shown(activity).requireView().findViewById(R.id.bottom_navigation);
        bottom.setSelectedItemId(R.id.digital);
        ShadowLooper.idleMainLooper();
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof DigitalSoundFragment);
        // ten times the amplitude: 20 dB more
        await(() -> text(fragment, R.id.tv_total).equals("80.80 dB"));
        assertEquals("80.80 dB", text(fragment, R.id.tv_total));

        View fab = fragment.requireView().findViewById(R.id.fab);
        fab.performClick();
        // No buffer count is awaited here; 400 ms of real time lets rows accumulate before the
        // second press stops recording.
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        fab.performClick();
        saveAs("digital");
        List<String> lines = Files.readAllLines(new File(context().getFilesDir(), "digital.csv").toPath());
        assertEquals("time,gain", lines.get(0));
        // The time part may have any number of integer digits here.
        assertTrue(lines.get(1), lines.get(1).matches("\\d+\\.\\d{3},80\\.80"));

        // back on the chart the level reads the same: the meter left before ticks no more
        bottom = shown(activity).requireView().findViewById(R.id.bottom_navigation);
        bottom.setSelectedItemId(R.id.graph);
        ShadowLooper.idleMainLooper();
        Fragment chart = shown(activity);
        assertTrue(chart instanceof SoundMeterFragment);
        await(() -> text(chart, R.id.x_values).equals("80.80 dB"));
        assertEquals("80.80 dB", text(chart, R.id.x_values));
    }

    @Test
    public void withoutTheMicrophoneItExplainsAndAsksForIt() {
        // The microphone was never granted, so opening the meter shows an explanation dialog
        // first.
        MainKotlinActivity activity = openSoundMeter();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Accepting the dialog requests RECORD_AUDIO with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
