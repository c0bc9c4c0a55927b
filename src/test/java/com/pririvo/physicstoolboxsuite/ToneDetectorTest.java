/*
 * Tests the tone detector screen and two pieces it uses. One is a note table that maps a frequency
 * to the nearest equal-tempered note and its error in cents. The other is an MPM pitch detector
 * run on blocks of 16-bit samples. The screen tests either feed a sine to the shadow audio
 * recorder or leave the microphone ungranted, then check which fragment is shown and what it
 * reads.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.fragment.app.Fragment;

import com.pririvo.physicstoolboxsuite.challengefrags.sensors.MPM;
import com.pririvo.physicstoolboxsuite.challengefrags.sensors.NotePitchMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

public class ToneDetectorTest extends AppTest {

    @After
    public void close() {
        // The recorder source is static shadow state, so it is cleared after every test to keep
        // the next one from reading this sine.
        ShadowAudioRecord.clearSource();
    }

    private MainKotlinActivity openToneDetector() {
        controller = openFromDrawer(R.id.tone_detector);
        return controller.get();
    }

    @Test
    public void showsThePitchAndNoteOfTheToneItHears() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(sine(16000, 440, 0));
        MainKotlinActivity activity = openToneDetector();
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof PitchFragment);

        // Waits at most 100 × 20 ms = 2 s for the note text to leave "-". The main looper is idled
        // each time so posted UI updates run.
        for (int i = 0; i < 100 && text(fragment, R.id.pitch_note).equals("-"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("A4", text(fragment, R.id.pitch_note));
        String hz = text(fragment, R.id.pitch_frequency);
        assertTrue(hz, hz.endsWith("Hz"));
        // The number before "Hz" must be within 1 Hz of 440.
        assertEquals(440, Double.parseDouble(hz.replace("Hz", "")), 1);
    }

    @Test
    public void withoutTheMicrophoneItAsksForItAndMovesOnOnceGranted() {
        MainKotlinActivity activity = openToneDetector();
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof PitchPermissionFragment);
        assertEquals(activity.getString(R.string.permission_required), text(fragment, R.id.permission_title));

        fragment.requireView().findViewById(R.id.permission_button).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Pausing and resuming after the grant gives the activity a chance to recheck the
        // permission. Idling then runs the switch to PitchFragment.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof PitchFragment);
    }

    @Test
    public void noteTableFindsTheNearestEqualTemperedNote() {
        NotePitchMap.Note a4 = NotePitchMap.getNoteFit(440);
        // Note names carry HTML sub tags around the octave number.
        assertEquals("A<sub>4</sub>", a4.name);
        assertEquals(0, a4.cents, 1e-9);
        // 261.63 Hz is middle C to two decimals, so the result is C4.
        assertEquals("C<sub>4</sub>", NotePitchMap.getNoteFit(261.63).name);
        // 450 Hz is 38.9 cents above A4, still nearer to it than to A#4
        assertEquals("A<sub>4</sub>", NotePitchMap.getNoteFit(450).name);
        // 1200 × log2(450 / 440) ≈ 38.9 cents.
        assertEquals(38.9, NotePitchMap.getNoteFit(450).cents, 0.1);
        // 460 Hz is about 77 cents above A4 but only about 23 cents below A#4 (466.16 Hz), so A#4
        // is the fit.
        assertEquals("A#<sub>4</sub>", NotePitchMap.getNoteFit(460).name);
        // beyond the table the end note is kept, with its large error
        assertEquals("C<sub>0</sub>", NotePitchMap.getNoteFit(5).name);
        assertTrue(NotePitchMap.getNoteFit(5).cents > 99.5);
        // silence is no note
        assertNull(NotePitchMap.getNoteFit(0));
        assertNull(NotePitchMap.getNoteFit(Double.NaN));
    }

    @Test
    public void pitchDetectorFindsTheFrequencyOfASine() {
        short[] block = new short[1024];
        for (double hz : new double[]{220, 494, 1000}) {
            for (int i = 0; i < block.length; i++) {
                // 1024 samples at 44100 Hz with amplitude 12000. At 220 Hz the block holds about
                // 5.1 periods.
                block[i] = (short) Math.round(12000 * Math.sin(2 * Math.PI * hz * i / 44100));
            }
            // The tolerance is 0.5 % of the frequency, for example ±5 Hz at 1000 Hz.
            assertEquals(hz, MPM.mpm(44100, 0.8, block), hz / 200);
        }
    }
}
