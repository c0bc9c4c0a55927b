/*
 * Drives the tone generator screen through its widgets. It checks both the ToneGenerator held by
 * the fragment and the 16-bit blocks written to the audio track. A shadow AudioTrack records
 * written blocks into a shared list, which the test thread reads while playback keeps writing.
 * settle() advances the main looper after each widget change, so listeners and layout passes run
 * before any assertion. Every test first calls openToneGenerator(), because the other helpers read
 * the fragment it stores.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.chip.ChipGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Config(shadows = ToneGeneratorTest.CapturingAudioTrack.class)
public class ToneGeneratorTest extends AppTest {

    /** The audio track of the device: keeps the 16-bit blocks written to it (ShadowAudioTrack keeps only bytes). */
    @Implements(AudioTrack.class)
    public static class CapturingAudioTrack extends ShadowAudioTrack {
        /**
         * Written on the playback thread and read on the test thread, hence a copy-on-write list.
         * It is capped at 100 blocks so a long run does not keep growing it.
         */
        static final List<short[]> written = new CopyOnWriteArrayList<>();

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // The block is copied because the caller may refill the same array before the test
            // reads it.
            if (written.size() < 100) written.add(Arrays.copyOfRange(data, offset, offset + size));
            try {
                // The short sleep paces the writer. An interrupt is re-flagged on the thread
                // rather than swallowed.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Returning size reports the whole block as written.
            return size;
        }
    }

    private ActivityController<MainKotlinActivity> controller;
    private Fragment fragment;

    /** Spinner selections as Android makes them (Robolectric's own shortcut hands the listener no view). */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void close() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // controller stays null if openToneGenerator was never reached. The list is static, so it
        // is emptied after every test.
        if (controller != null) controller.pause().stop();
        CapturingAudioTrack.written.clear();
    }

    private void openToneGenerator() {
        controller = openFromDrawer(R.id.tone_generator);
        settle();
        fragment = shown(controller.get());
        assertTrue(fragment instanceof ToneGeneratorFragment);
    }

    /** Runs what the main looper has due, layout passes (spinner selections) included. */
    private static void settle() {
        // idleFor moves the paused main looper's clock 50 ms ahead and runs every task due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private <T extends View> T view(int id) {
        return fragment.requireView().findViewById(id);
    }

    private String hz() {
        return this.<EditText>view(R.id.text_hz).getText().toString();
    }

    private void type(String text) {
        this.<EditText>view(R.id.text_hz).setText(text);
        settle();
    }

    private void click(int id) {
        view(id).performClick();
        settle();
    }

    private ToneGenerator generator() throws Exception {
        // Reads the fragment's private toneGenerator field by reflection. Renaming that field
        // makes this throw NoSuchFieldException.
        Field field = ToneGeneratorFragment.class.getDeclaredField("toneGenerator");
        field.setAccessible(true);
        return (ToneGenerator) field.get(fragment);
    }

    /** The second block written from now on (the first may have been begun before a change). */
    private static short[] nextBlock() throws InterruptedException {
        CapturingAudioTrack.written.clear();
        // Waits at most 200 × 5 ms = 1 s for two blocks. With fewer, get(1) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 200 && CapturingAudioTrack.written.size() < 2; i++) Thread.sleep(5);
        return CapturingAudioTrack.written.get(1);
    }

    @Test
    public void playWritesTheChosenWaveAtTheTypedFrequencyUntilStopped() throws Exception {
        openToneGenerator();
        type("1000");
        assertEquals(1000, this.<SeekBar>view(R.id.slider_freq).getProgress());

        click(R.id.fab);
        // the first block starts at phase 0 of the sine table, whose sign is inverted
        short[] first = CapturingAudioTrack.written.get(0);
        for (int n = 0; n < first.length; n++) {
            // For example, n = 11 gives 2π · 1000 · 11 / 44100 ≈ 1.567 rad, so the sample should
            // be about -32767, within 2.
            assertEquals("sample " + n, -32768 * Math.sin(2 * Math.PI * 1000 * n / 44100), first[n], 2);
        }
        assertTrue(generator().isPlaying());

        // the square chip: only the two extremes, changing sign every 22.05 samples
        ChipGroup chips = view(R.id.chipGroup);
        chips.getChildAt(1).performClick();
        short[] square = nextBlock();
        int changes = 0;
        for (int n = 0; n < square.length; n++) {
            assertTrue(square[n] == Short.MAX_VALUE || square[n] == Short.MIN_VALUE);
            if (n > 0 && square[n] != square[n - 1]) changes++;
        }
        // At 1000 Hz a period is 44.1 samples, with two sign flips per period. The count may miss
        // 2 · 1000 · length / 44100 by up to 1.5.
        assertEquals(2 * 1000 * square.length / 44100.0, changes, 1.5);

        // the wave spinner's sawtooth: rises 1486 a sample, falling once a period
        this.<Spinner>view(R.id.spinner_wave).setSelection(2);
        settle();
        short[] saw = nextBlock();
        int rises = 0;
        for (int n = 1; n < saw.length; n++) {
            // A rise step is 1000 × 65534 / 44100 ≈ 1486.0 per sample, matched to within 2.
            if (Math.abs(saw[n] - saw[n - 1] - 1000 * 65534.0 / 44100) < 2) rises++;
        }
        // All but at most 24 of the length − 1 steps must be rises. The rest are the drops at the
        // ends of periods.
        assertTrue("rises " + rises, rises >= saw.length - 1 - 24);

        click(R.id.fab);
        assertTrue(!generator().isPlaying());
        // After stop, the number of written blocks must not grow over the next 50 ms.
        int count = CapturingAudioTrack.written.size();
        Thread.sleep(50);
        assertEquals(count, CapturingAudioTrack.written.size());
    }

    @Test
    public void textSliderButtonsAndNotesKeepOneFrequency() throws Exception {
        openToneGenerator();
        SeekBar slider = view(R.id.slider_freq);
        Spinner notes = view(R.id.spinner_tones);

        type("300");
        assertEquals(300, slider.getProgress());
        assertEquals(300, generator().getFrequency());
        // button14 adds 1 and button13 takes 1 away, so the value goes 300 → 301 → 300 → 299.
        // Slider and generator follow the text each time.
        click(R.id.button14);
        assertEquals("301", hz());
        assertEquals(301, generator().getFrequency());
        click(R.id.button13);
        click(R.id.button13);
        assertEquals("299", hz());
        assertEquals(299, slider.getProgress());

        slider.setProgress(1500);
        settle();
        assertEquals("1500", hz());
        assertEquals(1500, generator().getFrequency());

        // Note index 9 gives 440 and index 13 gives 1046, both shown as whole hertz.
        notes.setSelection(9);
        settle();
        assertEquals("440", hz());
        assertEquals(440, slider.getProgress());
        notes.setSelection(13);
        settle();
        assertEquals("1046", hz());

        // the slider ends at 20000 Hz, and the text follows it
        type("25000");
        assertEquals("20000", hz());
        assertEquals(20000, generator().getFrequency());

        // the minus button stops at 0
        type("1");
        click(R.id.button13);
        click(R.id.button13);
        assertEquals("0", hz());
        assertEquals(0, generator().getFrequency());
    }

    @Test
    public void clearingTheFrequencyStopsTheTone() throws Exception {
        openToneGenerator();
        type("500");
        click(R.id.fab);
        assertTrue(generator().isPlaying());
        // Emptying the text stops playback without any press of the play button.
        type("");
        assertTrue(!generator().isPlaying());
        // the play state went back to 0: the next press plays again
        type("500");
        click(R.id.fab);
        assertTrue(generator().isPlaying());
        click(R.id.fab);
        // more digits than an int holds: play keeps the last frequency instead of failing
        type("99999999999");
        click(R.id.fab);
        assertTrue(generator().isPlaying());
        assertEquals(500, generator().getFrequency());
        click(R.id.fab);
    }
}
