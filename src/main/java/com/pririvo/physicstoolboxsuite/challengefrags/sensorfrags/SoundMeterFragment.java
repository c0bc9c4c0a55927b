/*
 * Shows the microphone's loudness in decibels and feeds each reading to a child task tracker. A
 * MediaRecorder writing to a cache file moves through states held as strings in mRecorderState:
 * makeReader creates and configures it, attachReceiver prepares and starts it and launches an
 * updater thread, and detachReceiver stops that thread and then stops, resets and releases the
 * recorder, all under recorderLock. About every 300 ms the updater reads the peak amplitude,
 * smooths it in getAmplitudeEMA and converts it with soundDb. It then posts the text to the view
 * and reports the value to the TaskStateFragment set up in onCreateView.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.pririvo.physicstoolboxsuite.R;
import com.pririvo.physicstoolboxsuite.challengefrags.SensorFragment;
import com.pririvo.physicstoolboxsuite.challengefrags.TaskStateFragment;

import java.io.IOException;
import java.util.Locale;

public class SoundMeterFragment extends SensorFragment {

    public static final String TAG = "SoundMeterFragment";
    private static final String CONFIGURED = "Configured";
    private static final String DNE = "Does not exist";
    private static final String INITIAL = "Initialization";
    private static final String INITIALIZED = "Initialized";
    private static final String PREPARED = "Prepared";
    private static final String RECORDING = "Recording";
    private static final String RELEASED = "Released";

    private static final String STOPPED = "Stopped";

    /**
     * Weight of the newest amplitude in the moving average; the previous average keeps the
     * remaining 0.4.
     */
    private static final double EMA_FILTER = 0.6;

    /**
     * Static, so the smoothed amplitude is shared by every instance and carries over between
     * attach sessions instead of restarting from zero.
     */
    private static double mEMA;

    /**
     * Guards mRecorder, mRecorderState, runner and the writes to attached; getAmplitude also takes
     * it, so the updater thread cannot read the recorder while attach or detach is changing it.
     */
    private final Object recorderLock = new Object();

    private TextView magnitudeTextView;
    private TaskStateFragment taskStateFragment;
    private ImageButton controlButton;
    private Thread runner;
    private MediaRecorder mRecorder = null;

    /**
     * DNE means no MediaRecorder object exists yet; the switch statements match this against the
     * string constants above and throw IllegalStateException for any other value.
     */
    private String mRecorderState = DNE;

    /**
     * True from a completed attachReceiver until the next detachReceiver, so repeated attach or
     * detach calls do nothing; the updater also uses it to choose between a reading and the empty
     * text.
     */
    private boolean attached = false;

    /**
     * The arguments are ignored; each call returns a new fragment with default state.
     */
    public static SoundMeterFragment newInstance(Object... objs) {
        return new SoundMeterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void attachReceiver() {
        Log.d(TAG, "Attaching recorder.");
        synchronized (recorderLock) {
            if (!attached) {
                // Interrupts any leftover updater so only one thread polls the recorder.
                if (runner != null) runner.interrupt();
                DisplayUpdaterQueuer dataUpdateRequester =
                        new DisplayUpdaterQueuer();
                runner = new Thread(dataUpdateRequester);
                runner.start();
                Log.d(TAG, "UI update requester started.");
                attached = true;
                // Cases fall through, so each state runs all remaining steps: DNE, INITIAL,
                // INITIALIZED, RELEASED or STOPPED go through makeReader, prepare and start,
                // CONFIGURED goes through prepare and start, and PREPARED only starts.
                switch (mRecorderState) {
                    default:
                        throw new IllegalStateException();
                    case DNE:
                    case INITIAL:
                    case INITIALIZED:
                    case RELEASED:
                    case STOPPED:
                        Log.d(TAG, "Recorder state: " + mRecorderState);
                        makeReader(true);
                        Log.d(TAG, "Recorder state, needs to be configured: " + mRecorderState);
                    case CONFIGURED:
                        try {
                            mRecorder.prepare();
                            mRecorderState = PREPARED;
                        } catch (IOException e) {
                            Log.e(TAG, "IOException: " + Log.getStackTraceString(e));
                        } catch (SecurityException e) {
                            Log.e(TAG, "SecurityException: " + Log.getStackTraceString(e));
                        }
                        // If prepare threw, the state is still CONFIGURED and the start step is
                        // skipped.
                        if (!mRecorderState.equals(PREPARED)) break;
                    case PREPARED:
                        Log.d(TAG, "Recorder state, prepared: " + mRecorderState);
                        try {
                            // A SecurityException here leaves the state at PREPARED and falls
                            // through to the RECORDING log and break.
                            mRecorder.start();
                            mRecorderState = RECORDING;
                            Log.d(TAG, "MediaRecorder started.");
                        } catch (SecurityException e) {
                            Log.e(TAG, "SecurityException: " + Log.getStackTraceString(e));
                        }
                    case RECORDING:
                        Log.d(TAG, "Recorder state, recording: " + mRecorderState);
                        break;
                }
            }
        }
    }

    /**
     * Stops the updater thread and takes the recorder down to RELEASED, falling through stop,
     * reset and release from its current state; does nothing unless attached.
     */
    @Override
    protected void detachReceiver() {
        Log.i(TAG, "Detaching receiver.");
        synchronized (recorderLock) {
            if (attached) {                //detach detector
                if (runner != null) {
                    Log.d(TAG, "Stopping UI update thread.");
                    runner.interrupt();
                    runner = null;
                }
                Log.d(TAG, "Turning off and detaching receiver.");
                attached = false;
                Log.d(TAG, "Recorder state: " + mRecorderState);
                try {
                    switch (mRecorderState) {
                        default:
                            throw new IllegalStateException();
                        case RECORDING:
                            mRecorder.stop();
                            mRecorderState = STOPPED;
                        case INITIALIZED:
                        case CONFIGURED:
                        case PREPARED:
                        case STOPPED:
                            mRecorder.reset();
                            mRecorderState = INITIAL;
                        case INITIAL:
                            mRecorder.release();
                            mRecorderState = RELEASED;
                        case RELEASED:
                        case DNE:
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "RuntimeException: " + Log.getStackTraceString(e));
                    mRecorder.release();
                    mRecorderState = RELEASED;
                }
                Log.d(TAG, "Recorder state, released: " + mRecorderState);
            }
        }
    }

    /**
     * Returns MediaRecorder's peak absolute amplitude since the previous call, or 0 when there is
     * no recorder or it is not RECORDING.
     */
    public double getAmplitude() {
        synchronized (recorderLock) {
            return mRecorder != null && mRecorderState.equals(RECORDING) ? mRecorder.getMaxAmplitude() : 0;
        }
    }

    /**
     * Blends the new peak into the static average: with a previous average of 1000 and a peak of
     * 2000 the result is 0.6×2000 + 0.4×1000 = 1600.
     */
    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }

    /**
     * Brings the recorder up to CONFIGURED; cases fall through, so DNE or RELEASED create a
     * recorder, reset it, set the microphone source, then set the format, encoder and output file.
     */
    @Override
    public void makeReader(boolean resetListener) {
        synchronized (recorderLock) {
            switch (mRecorderState) {
                default:
                    throw new IllegalStateException();
                case DNE:
                case RELEASED:
                    mRecorder = new MediaRecorder();
                case STOPPED:
                    // A fresh recorder is reset; one coming from STOPPED skips this, since after
                    // stop a MediaRecorder is already back in its initial state.
                    if (!mRecorderState.equals(STOPPED)) mRecorder.reset();
                    mRecorderState = INITIAL;
                case INITIAL:
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorderState = INITIALIZED;
                    Log.d(TAG, "Recorder state: " + mRecorderState);
                case INITIALIZED:
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    // Audio goes to test.3gp in the app's external cache directory as 3GP with
                    // AMR-NB; every configuration reuses that one path.
                    mRecorder.setOutputFile(getContext().getApplicationContext().getExternalCacheDir().getPath() + "/test.3gp");
                    mRecorderState = CONFIGURED;
                // Already configured or further along, so nothing changes.
                case CONFIGURED:
                case PREPARED:
                case RECORDING:
            }
            Log.d(TAG, "Recorder state: " + mRecorderState);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sound_meter, container, false);

        magnitudeTextView = v.findViewById(R.id.textview_sound_meter_magnitude);

        // The child fragment is added only on first creation; after recreation the child fragment
        // manager restores it and it is found by the same tag, so both tag strings must match.
        if (savedInstanceState == null) {
            taskStateFragment = TaskStateFragment.newInstance(
                    new int[]{R.string.sound_meter_playtask0,
                            R.string.sound_meter_playtask1},
                    new int[]{R.string.sound_meter_challenge0,
                            R.string.sound_meter_challenge1},
                    new int[]{5000, 5000},
                    new float[][]{{-Float.MAX_VALUE, 60},
                            {80, 100}},
                    new int[]{0, 0});
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.framelayout_sound_meter_frag_task,
                    taskStateFragment, "TaskStateFragment");
            fragmentTransaction.commit();
        } else {
            taskStateFragment = (TaskStateFragment) getChildFragmentManager()
                    .findFragmentByTag("TaskStateFragment");
        }

        return v;
    }

    /**
     * Converts the smoothed amplitude to decibels relative to refAmplitude: a ratio of 10 gives 20
     * dB and 100 gives 40 dB, while an average of 0 gives negative infinity. Each call also
     * advances the moving average.
     */
    public double soundDb(double refAmplitude) {
        return 20 * Math.log10(getAmplitudeEMA() / refAmplitude);
    }

    /**
     * Background loop that calls sensorUpdate about every 300 ms until its thread is interrupted.
     */
    private class DisplayUpdaterQueuer implements Runnable {

        @Override
        public void run() {
            while (!Thread.interrupted()) {
                sensorUpdate();
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws, so it is set again to
                    // let the loop condition end the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }

        private void sensorUpdate() {
            // When not attached, the display is reset to the empty-reading string and nothing is
            // reported.
            if (attached) {
                Log.i(TAG, "Triggered update.");
                // Reference amplitude and offset turn the smoothed amplitude into a decibel reading
                final float db = (float) (soundDb(0.00911881965) - 30);
                // Only positive values are shown; otherwise the previous text stays.
                if (db > 0) doOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Html.fromHtml with flags needs API 24 (N), so older versions use the
                        // one-argument form; Locale.ROOT keeps a dot as decimal separator, e.g.
                        // 63.50 dB.
                        magnitudeTextView.setText(
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                        Html.fromHtml(String.format(Locale.ROOT, "%.02f <small>dB</small>", db), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(String.format(Locale.ROOT, "%.02f <small>dB</small>", db))
                        );
                    }
                });
                // Reports every attached reading, non-positive ones included; 300 matches the
                // loop's sleep in milliseconds.
                taskStateFragment.progressUpdate(db, 300, false);
            } else
                doOnUI(new Runnable() {
                    @Override
                    public void run() {
                        magnitudeTextView.setText(R.string.empty_sound_meter_reading);
                    }
                });
        }
    }

    /**
     * Supplies no creation extras to view-model factories.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
}
