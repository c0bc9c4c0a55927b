package com.pririvo.physicstoolboxsuite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pririvo.physicstoolboxsuite.challengefrags.sensors.NotePitchMap;
import com.pririvo.physicstoolboxsuite.challengefrags.sensors.PitchReader;

import java.util.Locale;

/**
 * Tone detector: a PitchReader thread reads the microphone and broadcasts each detected pitch;
 * this screen shows the pitch in Hz and the nearest note. MainKotlinActivity opens it only with
 * RECORD_AUDIO granted.
 */
public class PitchFragment extends Fragment {

    private TextView noteTextView, freqTextView;
    private Thread readerThread = null;
    private final PitchReceiver receiver = new PitchReceiver();

    public PitchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pitch, container, false);
        noteTextView = rootView.findViewById(R.id.pitch_note);
        freqTextView = rootView.findViewById(R.id.pitch_frequency);
        // Shows the placeholder text until the first broadcast arrives.
        noteTextView.setText(R.string.pitch_unset_tone);
        freqTextView.setText(R.string.pitch_unset_freq);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(receiver, new IntentFilter(PitchReader.ACTION_PITCH_CHANGE));
        // A Thread can be started only once, so every resume builds a new reader and thread.
        PitchReader reader = new PitchReader();
        reader.setContext(requireContext().getApplicationContext());
        readerThread = new Thread(reader);
        readerThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Interrupting ends the reader's loop, which then releases the microphone.
        if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
        }
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
    }

    void showPitch(double pitch) {
        NotePitchMap.Note note = NotePitchMap.getNoteFit(pitch);
        if (note == null) {
            noteTextView.setText(R.string.pitch_no_tone);
            freqTextView.setText(R.string.pitch_no_freq);
            return;
        }
        // Notes with err of 99.5 cents or more, or with no label, are shown as unknown, as in the
        // challenge's pitch detector.
        if (note.cents < 99.5 && note.name != null) {
            noteTextView.setText(Html.fromHtml(note.name));
        } else {
            noteTextView.setText(R.string.pitch_unknown_tone);
        }
        freqTextView.setText(Html.fromHtml(String.format(Locale.ROOT, "%.03f<small>Hz</small>", pitch)));
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the views are updated directly.
     */
    private class PitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PitchReader.ACTION_PITCH_CHANGE.equals(intent.getAction())) {
                showPitch(intent.getDoubleExtra(PitchReader.EXTRA_PITCH_VALUE, -1));
            }
        }
    }
}
