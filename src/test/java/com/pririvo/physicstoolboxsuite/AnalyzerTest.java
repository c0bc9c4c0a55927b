/*
 * Checks the audio analyzer in two ways: through the main activity's drawer, which launches
 * AnalyzerActivity in spectrum or spectrogram mode, and through its static helpers. In the
 * activity tests a recorded sine at HZ drives the screen, and each test reads the peak label or
 * the spectrogram image once a spectrum arrives. The other two tests call the FFT, window and
 * colour helpers directly. close shuts down whatever activity the analyzer field holds after each
 * test.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

public class AnalyzerTest extends AppTest {

    /** The frequency of FFT bin 93: 2002.6 Hz. */
    private static final int BIN = 93;
    /**
     * 93 × 44100 / 2048 = 2002.587 Hz, so the tone lands exactly on one bin and the peak label
     * rounds it to 2002.6.
     */
    private static final double HZ = BIN * 44100.0 / 2048;

    private ActivityController<AnalyzerActivity> analyzer;

    @After
    public void close() {
        // Pausing and stopping the controller winds the activity down. clearSource empties the
        // shared static audio source so the next test starts without one.
        if (analyzer != null) analyzer.pause().stop();
        ShadowAudioRecord.clearSource();
    }

    /** Picks the drawer item and starts the activity it asked for, hearing a sine at HZ. */
    private AnalyzerActivity openFromDrawer(int item, String extra) {
        // Permission is granted before launch so the activity may record, and the source is set
        // first so the sine is already there when recording begins.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(sine(16384, HZ, 0));
        MainKotlinActivity main = launcher().get();
        drawer(main, item);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AnalyzerActivity.class.getName(), started.getComponent().getClassName());
        // The extra's key and value are both the mode name: for example, key "spectrum" with value
        // "spectrum".
        assertEquals(extra, started.getStringExtra(extra));
        analyzer = Robolectric.buildActivity(AnalyzerActivity.class, started).setup();
        return analyzer.get();
    }

    private static AnalyzerActivity.AnalyzerView view(AnalyzerActivity activity) throws Exception {
        ViewGroup frame = activity.findViewById(R.id.analyzer_frame);
        AnalyzerActivity.AnalyzerView view = (AnalyzerActivity.AnalyzerView) frame.getChildAt(frame.getChildCount() - 1);
        // Polls up to 100 times with 20 ms sleeps, about 2 s in all. Each round idles the main
        // looper so that results posted to it reach the view and set lastDb.
        for (int i = 0; i < 100 && view.lastDb == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(view.lastDb);
        return view;
    }

    @Test
    public void spectrumPeaksAtTheFrequencyItHears() throws Exception {
        AnalyzerActivity activity = openFromDrawer(R.id.spectrum_analyzer, "spectrum");
        assertEquals(activity.getString(R.string.analyzer_spectrum), activity.getTitle().toString());
        view(activity);
        String peak = ((TextView) activity.findViewById(R.id.analyzer_peak)).getText().toString();
        // a half-scale sine: 2002.6 Hz at -6.0 dB
        assertEquals("Peak: 2002.6 Hz, -6.0 dB", peak);
    }

    @Test
    public void spectrogramAddsAColumnWithTheToneBright() throws Exception {
        AnalyzerActivity activity = openFromDrawer(R.id.spectrogram, "spectrogram");
        assertEquals(activity.getString(R.string.analyzer_spectrogram), activity.getTitle().toString());
        AnalyzerActivity.AnalyzerView view = view(activity);
        // The spectrogram bitmap is private, so the test reads it by reflection.
        Field field = AnalyzerActivity.AnalyzerView.class.getDeclaredField("image");
        field.setAccessible(true);
        Bitmap image = (Bitmap) field.get(view);
        int right = AnalyzerActivity.SPECTROGRAM_COLUMNS - 1;
        // row 0 is the Nyquist bin: the tone's row is counted from the bottom
        int row = AnalyzerActivity.FFT_LENGTH / 2 - BIN;
        assertEquals(AnalyzerActivity.AnalyzerView.levelColor(view.lastDb[BIN]), image.getPixel(right, row));
        // After a single spectrum, only the rightmost column is filled, so the leftmost column is
        // still black.
        assertEquals(Color.BLACK, image.getPixel(0, row));
    }

    @Test
    public void fullScaleSineReadsZeroDecibelsAtItsBin() {
        short[] block = new short[AnalyzerActivity.FFT_LENGTH];
        for (int i = 0; i < block.length; i++) {
            // A whole number of cycles fits the block, so all the energy of this full-scale sine
            // lands in bin 93, which should read 0 dB.
            block[i] = (short) Math.round(32767 * Math.sin(2 * Math.PI * BIN * i / block.length));
        }
        double[] window = AnalyzerActivity.kaiserWindow(block.length, AnalyzerActivity.KAISER_BETA);
        double[] db = AnalyzerActivity.spectrumDb(block, window, new RealFft(block.length), new double[block.length]);
        assertEquals(block.length / 2 + 1, db.length);
        assertEquals(0, db[BIN], 0.01);
        // Ten bins away the level must be below -60 dB, which checks that the Kaiser window keeps
        // leakage low.
        assertTrue(db[BIN + 10] < -60);
        assertEquals(HZ, AnalyzerActivity.binFrequency(BIN), 1e-9);
    }

    @Test
    public void levelColoursRunFromBlackThroughRedToWhite() {
        assertEquals(Color.BLACK, AnalyzerActivity.AnalyzerView.levelColor(-120));
        // -200 gives black, like -120, so levels below the bottom of the scale are clamped.
        assertEquals(Color.BLACK, AnalyzerActivity.AnalyzerView.levelColor(-200));
        assertEquals(Color.rgb(0, 0, 255), AnalyzerActivity.AnalyzerView.levelColor(-90));
        assertEquals(Color.RED, AnalyzerActivity.AnalyzerView.levelColor(-60));
        assertEquals(Color.YELLOW, AnalyzerActivity.AnalyzerView.levelColor(-30));
        assertEquals(Color.WHITE, AnalyzerActivity.AnalyzerView.levelColor(0));
    }
}
