/*
 * Reads microphone audio on the thread that runs it and broadcasts a pitch estimate for each
 * block. run opens a 44100 Hz mono 16-bit AudioRecord through init, then reads 1024 samples at a
 * time until the thread is interrupted. Each block goes to MPM.mpm with cutoff 0.8, and the result
 * is sent as a local broadcast under ACTION_PITCH_CHANGE with EXTRA_PITCH_VALUE, -1 meaning no
 * pitch found. Blocks are analysed and sent only while a Context is set, and deinit stops and
 * releases the recorder when the loop ends.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensors;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Detects pitch from microphone input using MPM.
 */

public class PitchReader implements SensorReader {

    private static final String TAG = "PitchReader";

    public static final String ACTION_PITCH_CHANGE = "net.example.physicstoolboxplay.sensor.PitchReader.ACTION_PITCH_CHANGE";

    public static final String EXTRA_PITCH_VALUE = "net.example.physicstoolboxplay.sensor.PitchReader.EXTRA_PITCH_VALUE";
    private static final double DEFAULT_CUTOFF = 0.8;
    private static final int DEFAULT_SAMPLE_COUNT = 1024;
    private static final int DEFAULT_SAMPLE_RATE = 44100;

    /**
     * Serialises creation and teardown of recorder between init and deinit.
     */
    private final Object recorderLock = new Object();

    private Context context = null;
    private AudioRecord recorder;
    private double cutoff = DEFAULT_CUTOFF;
    private int sampleRate = DEFAULT_SAMPLE_RATE;
    private int sampleCount = DEFAULT_SAMPLE_COUNT;
    private short[] dataBuffer;

    /**
     * Does nothing when no recorder exists, so repeated calls have no effect.
     */
    private void deinit() {
        synchronized(recorderLock) {
            if(recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Creates and starts the recorder; returns false both when one already exists and when
     * AudioRecord fails to initialize, in which case it is released and the field is left null.
     */
    private boolean init() {
        synchronized(recorderLock) {
            if(recorder == null) {
                if(dataBuffer == null) dataBuffer = new short[sampleCount];

                final int bytesPerElement = 2;

                // Mono 16-bit PCM. Example: with sampleCount 1024 the buffer is at least 2048 bytes.
                final int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), sampleCount);
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bytesPerElement * bufferSize);

                if(recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    Log.e("PitchReder", "AudioRecord init failed");
                    recorder.release();
                    recorder = null;
                    return false;
                }
                recorder.startRecording();
                return true;
            } else return false;
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        init();
        // Checks the field rather than init's result, since init also returns false when a
        // recorder already exists.
        if(recorder == null) return;
        double pitch;
        while (!Thread.interrupted()) {
            // Blocking read of up to sampleCount samples into the shared buffer.
            final int samplesRead = recorder.read(dataBuffer, 0, sampleCount);
            Log.d(TAG, "Read bytes count: " + samplesRead);
            // Without a Context the block is read but not analysed or sent.
            if(context != null) {
                pitch = MPM.mpm(sampleRate, cutoff, dataBuffer);
                Log.d(TAG, "Detected pitch: " + pitch);
                final Intent pitchBroadcastIntent = new Intent(ACTION_PITCH_CHANGE)
                        .putExtra(EXTRA_PITCH_VALUE, pitch);
                LocalBroadcastManager.getInstance(context).sendBroadcast(pitchBroadcastIntent);
                Log.d(TAG, "Pitch broadcasted.");
            }
        }
        // Reached only after an interrupt; Thread.interrupted has already cleared the flag.
        deinit();
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
