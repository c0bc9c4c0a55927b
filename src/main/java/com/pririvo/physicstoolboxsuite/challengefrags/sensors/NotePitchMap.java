package com.pririvo.physicstoolboxsuite.challengefrags.sensors;

/**
 * Maps a frequency to the nearest note of the equal-tempered scale (A4 = 440 Hz), from C0 to B8.
 */
public final class NotePitchMap {

    private static final String[] NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    /** Index of A4 counted in semitones from C0. */
    private static final int A4_INDEX = 57;
    private static final int LAST_INDEX = 12 * 9 - 1;

    private NotePitchMap() {
    }

    /**
     * A fitted note: cents is the distance of the measured pitch from the note in cents (at most 50
     * inside the range, more beyond its ends), name the note name with its octave as HTML, e.g.
     * "B&lt;sub&gt;4&lt;/sub&gt;", and pitch the measured frequency in Hz.
     */
    public static final class Note {
        public final double cents;
        public final String name;
        public final double pitch;

        Note(double cents, String name, double pitch) {
            this.cents = cents;
            this.name = name;
            this.pitch = pitch;
        }
    }

    /**
     * Returns the note nearest to hz, or null when hz is no frequency (zero, negative or not a
     * number, as the detector reports for silence).
     */
    public static Note getNoteFit(double hz) {
        if (!(hz > 0) || Double.isInfinite(hz)) return null;
        double semitones = 12 * Math.log(hz / 440.0) / Math.log(2);
        int index = (int) Math.round(semitones) + A4_INDEX;
        index = Math.max(0, Math.min(LAST_INDEX, index));
        double noteHz = 440.0 * Math.pow(2, (index - A4_INDEX) / 12.0);
        double cents = Math.abs(1200 * Math.log(hz / noteHz) / Math.log(2));
        return new Note(cents, NAMES[index % 12] + "<sub>" + (index / 12) + "</sub>", hz);
    }
}
