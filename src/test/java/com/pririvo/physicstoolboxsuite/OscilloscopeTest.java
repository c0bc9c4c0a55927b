/*
 * Tests the oscilloscope screen with audio fed through ShadowAudioRecord. With microphone
 * permission it draws a sine starting at a rising zero crossing; without permission it requests
 * RECORD_AUDIO. The static triggered method picks the first rising crossing in the first half of a
 * block. The audio source is cleared after each test so later tests don't read these samples.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

public class OscilloscopeTest extends AppTest {

    @After
    public void close() {
        ShadowAudioRecord.clearSource();
    }

    private MainKotlinActivity openOscilloscope() {
        controller = openFromDrawer(R.id.oscilloscope);
        return controller.get();
    }

    @Test
    public void drawsTheWaveformItHearsFromARisingZeroCrossing() throws Exception {
        // The permission is granted before the screen opens; without it the screen asks for it
        // instead, as the second test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 441 Hz: 100 samples a period; the block starts a quarter period in, at the crest
        ShadowAudioRecord.setSource(sine(20000, 441, 25));
        MainKotlinActivity activity = openOscilloscope();
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof OscilloscopeFragment);
        assertEquals(activity.getString(R.string.oscilloscope), activity.titleView.getText().toString());

        ViewGroup frame = fragment.requireView().findViewById(R.id.scope_frame);
        // The wave view is the frame's last child; its samples stay null until a recorded block
        // has been handed to it.
        OscilloscopeFragment.WaveView wave = (OscilloscopeFragment.WaveView) frame.getChildAt(frame.getChildCount() - 1);
        // Polls up to 100 times at 20 ms, about two seconds, idling the main looper each time so
        // posted updates reach the view.
        for (int i = 0; i < 100 && wave.samples == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(wave.samples);
        // The trace is half a block long, so it still fits whatever start the trigger picks in the
        // first half.
        assertEquals(OscilloscopeFragment.BLOCK_SIZE / 2, wave.samples.length);
        for (int i = 0; i < wave.samples.length; i++) {
            // The source starts at the crest, so the trigger lands 75 samples later at the upward
            // crossing, and sample i must equal 20000·sin(2πi/100) within one unit.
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
        // The first half is indexes 0 to 3, and the step from -1 to 0 at index 3 is its first rise
        // from negative to non-negative, so half a block is taken from index 3.
        assertArrayEquals(new short[]{0, 4, -2, 3}, OscilloscopeFragment.triggered(block));
        // a crossing only in the second half does not count: the trace starts at the block's start
        short[] late = {5, 6, 7, 8, -1, 2, 3, 4};
        // The only crossing, -1 to 2 at index 5, lies in the second half, so the first four
        // samples are returned.
        assertArrayEquals(new short[]{5, 6, 7, 8}, OscilloscopeFragment.triggered(late));
    }
}
