/*
 * Runs a PitchReader on its own thread and listens for its pitch broadcasts through a receiver
 * registered via listener().setReceiver. Each broadcast pitch is fitted to a note by
 * NotePitchMap.getNoteFit. At most about every 300 ms, the latest fit is shown as note name and
 * frequency and reported to the TaskStateFragment child, where a note named B<sub>4</sub> scores 1
 * and anything else 0. attachReceiver always builds and starts a new reader thread, and
 * detachReceiver interrupts it, removes the receiver and resets the text. readerLock serializes
 * the replacement and start of pitchReader and readerThread.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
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
import com.pririvo.physicstoolboxsuite.challengefrags.sensors.NotePitchMap;
import com.pririvo.physicstoolboxsuite.challengefrags.sensors.PitchReader;

import java.util.Locale;

public class PitchDetectorFragment extends SensorFragment {

    private static final String TAG = "PitchDetectorFragment";
    private ImageButton controlButton;
    private TextView noteTextView, freqTextView;
    private TaskStateFragment taskStateFragment;

    /**
     * Tracks only whether the broadcast receiver is registered; the reader thread is restarted on
     * every attach regardless of this flag.
     */
    boolean attached;
    private final Object readerLock = new Object();
    private PitchReceiver receiver = new PitchReceiver();
    private Thread readerThread = null;
    private PitchReader pitchReader = null;

    public PitchDetectorFragment() {
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment. The arguments are ignored.
     *
     * @return A new instance of fragment PitchDetectorFragment.
     */
    public static PitchDetectorFragment newInstance(Object... args) {
        return new PitchDetectorFragment();
    }

    /**
     * Restores the placeholder strings shown before any pitch arrives and after detaching.
     */
    private void unsetNote() {
        noteTextView.setText(R.string.pitch_unset_tone);
        freqTextView.setText(R.string.pitch_unset_freq);
    }

    /**
     * Called from a short-lived background thread started by PitchReceiver, so every view and task
     * update is handed to doOnUI.
     */
    private void updateNote(final NotePitchMap.Note note) {
        doOnUI(new Runnable() {
            @Override
            public void run() {
                if (note != null) {
                    // A note counts only when it is within 99.5 cents and has a name; otherwise
                    // "unknown tone" is shown and 0 is reported.
                    if (note.cents < 99.5 && note.name != null) {
                        // Note names carry HTML markup such as <sub>, so they are parsed rather
                        // than set as plain text. The flagged fromHtml overload exists only from
                        // Android N.
                        noteTextView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(note.name, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(note.name));
                        // Three decimals with a smaller unit, so a pitch of 493.8833 is shown as
                        // "493.883" followed by a small "Hz".
                        freqTextView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(Locale.ROOT, "%.03f<small>Hz</small>", note.pitch), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(String.format(Locale.ROOT, "%.03f<small>Hz</small>", note.pitch)));
                        // The name is matched against the exact markup string, so the task scores
                        // 1 only for that note; the second argument is always 1.
                        taskStateFragment.progressUpdate(note.name.equals("B<sub>4</sub>")?1f:0, 1, false);
                    } else {
                        noteTextView.setText(R.string.pitch_unknown_tone);
                        freqTextView.setText(R.string.pitch_unset_freq);
                        taskStateFragment.progressUpdate(0f, 1, false);
                    }
                } else {
                    // A null note means no fitting pitch arrived in the last window.
                    noteTextView.setText(R.string.pitch_no_tone);
                    freqTextView.setText(R.string.pitch_no_freq);
                    taskStateFragment.progressUpdate(0f, 1, false);
                }
            }
        });
    }

    @Override
    protected void attachReceiver() {
        // Makes a new reader and thread every time, because a Java Thread can be started only
        // once.
        synchronized (readerLock) {
            makeReader(true);
            readerThread.start();
        }
        if (!attached) {
            attached = true;
            String action = PitchReader.ACTION_PITCH_CHANGE;
            IntentFilter intentFilter = new IntentFilter(action);
            listener().setReceiver(receiver, intentFilter);
            updateUI();
        }
    }

    @Override
    protected void detachReceiver() {
        // Interrupts and forgets the thread, so a later makeReader or attach creates a new one.
        if (readerThread != null){
            readerThread.interrupt();
            readerThread = null;
        }
        if (attached) {
            attached = false;
            listener().unsetReceiver(receiver);
            unsetNote();
            updateUI();
        }
    }

    @Override
    public void makeReader(boolean remake) {
        synchronized (readerLock) {
            // When remake is false, an existing reader and thread are reused, and only missing
            // ones are created.
            if (pitchReader == null || remake)
                pitchReader = new PitchReader();
            if (readerThread == null || remake){
                // Interrupts the old thread before replacing it, so its reference is not lost
                // while the thread is still running.
                if (readerThread!=null) readerThread.interrupt();
                readerThread = new Thread(pitchReader);
            }
            if (pitchReader != null){
                // Passes the current activity to the reader on every call, so a reused reader also
                // picks up the present host.
                pitchReader.setContext(getActivity());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View returnView = inflater.inflate(R.layout.fragment_pitch_detector, container, false);
        noteTextView = returnView.findViewById(R.id.textview_pitch_detector_note);
        freqTextView = returnView.findViewById(R.id.textview_pitch_detector_freq);


        // Shows placeholders until the first window of broadcasts is flushed.
        unsetNote();


        if (savedInstanceState == null) {

            // There is a single challenge. Its time and both tolerance bounds are 1, which matches
            // the 0/1 score sent by updateNote.
            int[] playTaskStringIds = new int[]{R.string.pitch_playtask0, R.string.pitch_playtask1};
            int[] challengeStringIds = new int[]{R.string.pitch_challenge0};
            int[] actualChallengeTimes = new int[]{1};
            float[][] tolerances = new float[][]{{1f, 1f}};
            int[] challengePointVals = new int[]{0};


            taskStateFragment = TaskStateFragment.newInstance(playTaskStringIds, challengeStringIds, actualChallengeTimes,
                    tolerances, challengePointVals);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.framelayout_pitch_detector_frag_task, taskStateFragment, "TaskStateFragment");
            transaction.commit();
        } else {
            taskStateFragment = (TaskStateFragment) getChildFragmentManager().findFragmentByTag("TaskStateFragment");
        }

        updateUI();

        return returnView;
    }


    private void updateUI() {
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    private class PitchReceiver extends BroadcastReceiver {

        /**
         * Minimum gap, in milliseconds, between display updates; pitches arriving in between only
         * refresh lastNote.
         */
        private static final long TOGGLE_SPLIT = 300;
        /**
         * The throttle clock starts when the receiver is created with the fragment, not when it is
         * registered.
         */
        long lastToggle = SystemClock.uptimeMillis();
        private NotePitchMap.Note lastNote;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case PitchReader.ACTION_PITCH_CHANGE:
                    double pitch = intent.getDoubleExtra(PitchReader.EXTRA_PITCH_VALUE, 0);
                    NotePitchMap.Note noteFit = NotePitchMap.getNoteFit(pitch);
                    // A pitch with no fit keeps the previous fit, so one bad reading does not
                    // erase a note found earlier in the window.
                    lastNote = noteFit==null?lastNote:noteFit;
                    Log.d(TAG,"Received pitch: " + pitch);
                    // Example: with broadcasts every 100 ms, the fourth one after a flush passes
                    // 300 ms and sends the current note. lastNote is then cleared, so a window
                    // with no fit sends null and shows "no tone".
                    if (SystemClock.uptimeMillis() - lastToggle > TOGGLE_SPLIT) {
                        // Copies the note into a final local before clearing the field, so the
                        // worker thread reports this window's value.
                        final NotePitchMap.Note note = lastNote;
                        lastNote = null;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                updateNote(note);
                            }
                        }).start();
                        lastToggle = SystemClock.uptimeMillis();
                    }
                    break;
            }

        }

    }

}
