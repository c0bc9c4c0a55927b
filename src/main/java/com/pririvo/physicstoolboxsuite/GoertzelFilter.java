/*
 * Generates a sampled sine wave with the two-term recurrence s[n] = 2cos(omega)s[n-1] - s[n-2],
 * where omega = 2*pi*frequency/sampleRate. The constructor seeds the states so that the samples
 * come out as -amplitude*sin(k*omega), starting at k = 2. The state carries over between calls, so
 * consecutive arrays continue one unbroken waveform. processReverse writes the samples into the
 * array; process adds them to the values already there.
 */
package com.pririvo.physicstoolboxsuite;

class GoertzelFilter
{
    private double sampleRate;
    private final double coefficient;
    private double delayedState;
    private double currentState;

    GoertzelFilter(double frequency, double sampleRate, double amplitude)
    {
        this.sampleRate = sampleRate;
        double omega = 2 * Math.PI * frequency / sampleRate;
        this.currentState = amplitude * Math.cos(Math.PI / 2 + omega);
        // For 1000 Hz at an 8000 Hz sample rate, omega is pi/4 and the coefficient is about 1.414.
        this.coefficient = 2 * Math.cos(omega);
        this.delayedState = 0.0;

    }

    private void runForward(double[] data, int startIndex, int endIndex)
    {
        // Two samples are produced per pass, so data.length must be even; an odd length makes
        // data[i + 1] run past the end.
        for (int i = startIndex; i < endIndex; i += 2)
        {
            double previousState = currentState;
            double nextState = coefficient * previousState - delayedState;
            delayedState = nextState;
            data[i] += nextState;
            data[i + 1] += (currentState = coefficient * nextState - previousState);
        }

    }

    private void runReverse(double[] data, int startIndex, int endIndex)
    {
        for (int i = startIndex; i < endIndex; i += 2)
        {
            double previousState = currentState;
            double nextState = coefficient * previousState - delayedState;
            delayedState = nextState;
            data[i] = nextState;
            data[i + 1] = (currentState = coefficient * nextState - previousState);
        }

    }

    @SuppressWarnings("unused")
    void process(double[] data)
    {
        runForward(data, 0, data.length);
    }

    void processReverse(double[] data)
    {
        runReverse(data, 0, data.length);
    }


}
