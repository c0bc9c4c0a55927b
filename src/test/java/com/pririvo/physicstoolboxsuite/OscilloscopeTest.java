package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

public class OscilloscopeTest extends AppTest {

    private ActivityController<MainKotlinActivity> controller;

    @After
    public void close() {
        if (controller != null) controller.pause().stop();
        ShadowAudioRecord.clearSource();
    }

    private MainKotlinActivity openOscilloscope() {
        prefs().edit().putBoolean("FIRSTRUN", false).commit();
        controller = Robolectric.buildActivity(MainKotlinActivity.class).setup();
        MainKotlinActivity activity = controller.get();
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.oscilloscope));
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void drawsTheWaveformItHearsFromARisingZeroCrossing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 441 Hz: 100 samples a period; the block starts a quarter period in, at the crest
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long n = 25;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    data[offset + i] = (short) Math.round(20000 * Math.sin(2 * Math.PI * n / 100));
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        MainKotlinActivity activity = openOscilloscope();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        assertTrue(fragment instanceof OscilloscopeFragment);
        assertEquals(activity.getString(R.string.oscilloscope), activity.tv.getText().toString());

        ViewGroup frame = fragment.requireView().findViewById(R.id.scope_frame);
        OscilloscopeFragment.WaveView wave = (OscilloscopeFragment.WaveView) frame.getChildAt(frame.getChildCount() - 1);
        for (int i = 0; i < 100 && wave.samples == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(wave.samples);
        assertEquals(OscilloscopeFragment.BLOCK_SIZE / 2, wave.samples.length);
        for (int i = 0; i < wave.samples.length; i++) {
            assertEquals("sample " + i, 20000 * Math.sin(2 * Math.PI * i / 100), wave.samples[i], 1);
        }
    }

    @Test
    public void withoutTheMicrophoneItAsksForIt() {
        MainKotlinActivity activity = openOscilloscope();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void triggerStartsAtTheFirstRisingZeroCrossingOfTheFirstHalf() {
        short[] block = {5, -3, -1, 0, 4, -2, 3, 1};
        assertArrayEquals(new short[]{0, 4, -2, 3}, OscilloscopeFragment.triggered(block));
        // a crossing only in the second half does not count: the trace starts at the block's start
        short[] late = {5, 6, 7, 8, -1, 2, 3, 4};
        assertArrayEquals(new short[]{5, 6, 7, 8}, OscilloscopeFragment.triggered(late));
    }
}
