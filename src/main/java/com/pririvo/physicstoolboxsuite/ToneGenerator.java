/*
 * Synthesizes a continuous tone by stepping through one-second tables that each hold a single
 * waveform cycle, and streams the samples to an AudioTrack as 16-bit mono PCM. The constructor
 * builds the sine, square, triangle and sawtooth tables; selectWaveform picks one, setFrequency
 * sets the step size, and play writes a buffer and starts the track. stop pauses and flushes but
 * keeps the track, release frees it, and play builds a new track when the old one is no longer
 * initialized.
 */
package com.pririvo.physicstoolboxsuite;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class ToneGenerator {
    /**
     * This is also the length of every wave table, so each table holds exactly one cycle spread
     * over one second of samples.
     */
    private final int sampleRate = 44100;
    private int frequency = 440;
    private int volumePercent = 50;
    private boolean playing = false;
    /**
     * Index into currentWave; it is kept across writeBuffer calls so that successive buffers
     * continue the waveform instead of restarting it.
     */
    private int playbackPosition;
    private int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
    private short[] buffer = new short[bufferSize];
    private short[] currentWave = new short[sampleRate];
    /**
     * Field order matters here: createTrack reads buffer.length and volumePercent, which are both
     * initialized above this line.
     */
    private AudioTrack track = createTrack();
    private short[] squareWave = new short[sampleRate];
    private short[] sineWave = new short[sampleRate];
    private short[] triangleWave = new short[sampleRate];
    private short[] sawtoothWave = new short[sampleRate];

    public ToneGenerator() {
        squareWave = createSquareWave();
        sineWave = createSineWave();
        triangleWave = createTriangleWave();
        sawtoothWave = createSawtoothWave();
        currentWave = sineWave;
    }

    private short[] createSawtoothWave() {
        short[] wave = new short[sampleRate];
        for (int i = 0; i < sampleRate; i++) {
            // Rises linearly from -32768 at i = 0 to about 32764 at the last index.
            wave[i] = (short) (i * 65534.0f / sampleRate + Short.MIN_VALUE);
        }
        return wave;
    }

    private short[] createSineWave() {
        short[] wave = new short[sampleRate];
        for (int i = 0; i < sampleRate; i++) {
            // Scaling by Short.MIN_VALUE inverts the sine, so the cycle starts at 0 and swings
            // negative first.
            wave[i] = (short) (Math.sin(i * (float) (2 * Math.PI) / sampleRate)
                    * Short.MIN_VALUE);
        }
        return wave;
    }

    private short[] createSquareWave() {
        short[] wave = new short[sampleRate];
        for (int i = 0; i < sampleRate; i++) {
            if (i < sampleRate / 2) {
                wave[i] = Short.MAX_VALUE;
            } else {
                wave[i] = Short.MIN_VALUE;
            }
        }
        return wave;
    }

    private short[] createTriangleWave() {
        short[] wave = new short[sampleRate];
        for (int i = 0; i < sampleRate; i++) {
            if (i < sampleRate / 4) {
                // With a slope of 131068 / 44100, the first quarter rises from 0 to about 32767,
                // and the middle half then falls from 32767 to about -32767.
                wave[i] = (short) (i * 131068.0f / sampleRate);
            } else if (i > sampleRate * 3 / 4) {
                // values above Short.MAX_VALUE wrap around to the rising negative part
                wave[i] = (short) (i * 131068.0f / sampleRate - 65534.0f);
            } else {
                wave[i] = (short) (65534.0f - i * 131068.0f / sampleRate);
            }
        }
        return wave;
    }

    /**
     * Stepping the index by frequency through a one-cycle table of 44100 samples wraps it
     * frequency times per 44100 output samples, which is one second at this rate. For example, at
     * 440 the index advances 440 per sample and passes through the table 440 times per second. The
     * modulo runs before each read, so the index always stays inside the table.
     */
    public void writeBuffer() {
        int step;
        for (step = 0; step < buffer.length; step++) {
            playbackPosition %= currentWave.length;
            buffer[step] = currentWave[playbackPosition];
            playbackPosition += frequency;
        }
        // Each call sends exactly one buffer's worth of samples.
        track.write(buffer, 0, buffer.length);
    }

    public int getFrequency() {
        return frequency;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Applies the stored volumePercent, so a track rebuilt by play keeps the last volume that was
     * set.
     */
    public AudioTrack createTrack() {
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                buffer.length,
                AudioTrack.MODE_STREAM);
        // For example, the default of 50 percent gives half of getMaxVolume on each channel.
        Float volume = volumePercent / 100f;
        audioTrack.setStereoVolume((volume * AudioTrack.getMaxVolume()),
                (volume * AudioTrack.getMaxVolume()));
        return audioTrack;
    }

    public void stop() {
        // Only an initialized track is paused and flushed; flushing drops queued samples so the
        // next play starts from fresh data.
        if (track.getState() == AudioTrack.STATE_INITIALIZED) {
            setPlaying(false);
            track.pause();
            track.flush();
        }
    }

    public void play() {
        // After release the track is no longer initialized, so a new one is made before any
        // samples are written.
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track = createTrack();
        }
        setPlaying(true);
        writeBuffer();
        track.play();
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setVolume(int volume) {
        this.volumePercent = volume;
        // For example, 75 becomes 0.75, which is scaled by getMaxVolume for both channels.
        Float volumeFraction = volume / 100f;
        track.setStereoVolume((volumeFraction * AudioTrack.getMaxVolume()),
                (volumeFraction * AudioTrack.getMaxVolume()));
    }

    /**
     * The choice takes effect on the next writeBuffer. playbackPosition is kept, so the new wave
     * continues from the same phase. Unknown codes fall back to sine.
     */
    public void selectWaveform(int waveform) {
        switch (waveform) {
            case 0:
                currentWave = sineWave;
                break;
            case 1:
                currentWave = squareWave;
                break;
            case 2:
                currentWave = sawtoothWave;
                break;
            case 3:
                currentWave = triangleWave;
                break;
            default:
                currentWave = sineWave;
        }
    }

    public void release() {
        if (track.getState() == AudioTrack.STATE_INITIALIZED) {
            setPlaying(false);
            track.pause();
            track.flush();
            // Frees the track's native resources; after this, play creates a new track.
            track.release();
        }
    }
}
