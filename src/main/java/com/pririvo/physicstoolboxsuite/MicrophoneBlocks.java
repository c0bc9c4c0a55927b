package com.pririvo.physicstoolboxsuite;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone (16-bit mono) on a thread of its own, in whole blocks, and hands each block
 * to its listener on that thread. The block array is reused from one read to the next.
 */
final class MicrophoneBlocks {

    interface Listener {
        void onBlock(short[] block);
    }

    private final AudioRecord recorder;
    private final Thread reader;

    private MicrophoneBlocks(AudioRecord recorder, Thread reader) {
        this.recorder = recorder;
        this.reader = reader;
    }

    /** Starts recording, or returns null when the microphone cannot be opened. */
    static MicrophoneBlocks start(int sampleRate, final int blockSize, final Listener listener) {
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 2 * blockSize));
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            return null;
        }
        recorder.startRecording();
        Thread reader = new Thread() {
            @Override
            public void run() {
                short[] block = new short[blockSize];
                while (!isInterrupted()) {
                    // Fills the whole block; read blocks until the samples are there.
                    int filled = 0;
                    while (filled < blockSize && !isInterrupted()) {
                        int read = recorder.read(block, filled, blockSize - filled);
                        if (read <= 0) return;
                        filled += read;
                    }
                    listener.onBlock(block);
                }
            }
        };
        reader.start();
        return new MicrophoneBlocks(recorder, reader);
    }

    void stop() {
        reader.interrupt();
        try {
            reader.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder.stop();
        recorder.release();
    }
}
