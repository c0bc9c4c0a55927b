/*
 * Estimates the fundamental frequency of a block of 16-bit samples. mpm scales the samples and
 * computes the normalized square difference for every lag. It keeps the highest maximum of each
 * positive lobe after the first zero crossing and refines each one above 0.5 with a parabola. It
 * returns sampleRate divided by the first refined period whose height reaches cutoff times the
 * largest peak, or -1. The nsdf, maxPositions and InterpolationData list fields are static and
 * cleared on each call, so each call replaces the previous call's contents.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensors;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the McLeod Pitch Method (MPM) for monophonic pitch detection returning the
 * detected frequency.
 */

public final class MPM {

    private static final double DEFAULT_CUTOFF = 0.97;
    private static final int DEFAULT_BUFFER_SIZE = 1024;
    /**
     * NSDF peaks at or below this height are not pitch candidates.
     */
    private static final double SMALL_CUTOFF = 0.5;
    /**
     * Frequencies at or below this are rejected and reported as -1.
     */
    private static final double LOWER_PITCH_CUTOFF = 80.0; //Hz

    /**
     * Reused across calls and cleared at the start of each, so lists returned by the helpers hold
     * data only until the next call.
     */
    private static List<Double> nsdf;
    private static List<Integer> maxPositions;

    private MPM(){}

    /**
     * With sampleRate 44100 and a chosen period of 100.0 lags the result is 441 Hz; a period of
     * 600 gives 73.5 Hz, not above 80, so -1 is returned, as it is when there are no periods.
     */
    private static double findBest(double sampleRate, double cutoff, InterpolationData interpolationData) {
        if(!interpolationData.periods.isEmpty()) {
            int ind = 0;
            double thresh = cutoff * interpolationData.maxAmp;

            // Falls back to the first period when no amplitude reaches the threshold
            for(int i = 0; i < interpolationData.amplitudes.size(); ++i)
                if(interpolationData.amplitudes.get(i) >= thresh) {
                    ind = i;
                    break;
                }

            final double freq = sampleRate / interpolationData.periods.get(ind);
            if(freq > LOWER_PITCH_CUTOFF) return freq;
        }
        return -1;
    }

    private static InterpolationData getGuesses(double[] audioBuffer) {
        final List<Double> nsdf = normalizedSquareDifference(audioBuffer);
        final List<Integer> peaks = pickPeaks(nsdf);
        return interpolateAll(nsdf, peaks);
    }

    /**
     * maxAmp starts at negative infinity and takes every peak's raw value plus each kept peak's
     * interpolated height; peaks at or below SMALL_CUTOFF add no period, and if none pass the
     * lists stay empty.
     */
    private static InterpolationData interpolateAll(List<Double> nsdf, List<Integer> peaks) {
        InterpolationData interpolationData = new InterpolationData(nsdf.size());
        interpolationData.maxAmp = Double.NEGATIVE_INFINITY;

        for(int ind : peaks) {
            interpolationData.maxAmp = Math.max(interpolationData.maxAmp, nsdf.get(ind));

            if(nsdf.get(ind) > SMALL_CUTOFF) {
                final Point pt = parabolicInterpolation(nsdf, ind);
                interpolationData.amplitudes.add(pt.y);
                interpolationData.periods.add(pt.x);
                interpolationData.maxAmp = Math.max(interpolationData.maxAmp, pt.y);
            }
        }
        return interpolationData;
    }

    /**
     * buffer must be non-empty, since normalizeShorts reads its first element; cutoff is a
     * fraction of the highest peak height.
     */
    public static double mpm(double sampleRate, double cutoff, final short[] buffer) {
        final double[] audioBuffer = normalizeShorts(buffer);
        final InterpolationData interpolationData = getGuesses(audioBuffer);
        return findBest(sampleRate, cutoff, interpolationData);
    }

    /**
     * Scales so the largest sample maps to Integer.MAX_VALUE: with a maximum of 16384, a sample of
     * 8192 becomes about 1.07e9.
     */
    private static double[] normalizeShorts(final short[] shortBuf) {
        short max = shortBuf[0];

        for(int j = 1; j < shortBuf.length; ++j)
            if(shortBuf[j] > max) max = shortBuf[j];

        final double[] normBuf = new double[shortBuf.length];
        for(int j = 0; j < normBuf.length; ++j) normBuf[j] = (double) shortBuf[j] * Integer.MAX_VALUE / max;
        return normBuf;
    }

    /**
     * For each lag tau, computes 2·Σx[i]x[i+tau] / Σ(x[i]²+x[i+tau]²) over the overlap, so lag 0
     * gives 1 and every value lies in [-1, 1]; the double loop does n(n+1)/2 products, 524,800 for
     * 1024 samples.
     */
    private static List<Double> normalizedSquareDifference(double[] audioBuffer) {
        if(nsdf == null) nsdf = new ArrayList<>(audioBuffer.length * 4);
        else nsdf.clear();

        for(int tau = 0; tau < audioBuffer.length; ++tau) {
            double acf = 0.0;
            double divisorM = 0.0;

            for(int i = 0; i < audioBuffer.length - tau; ++i) {
                final double xi = audioBuffer[i];
                final double xitau = audioBuffer[i+tau];
                acf += xi*xitau;
                divisorM += xi*xi + xitau*xitau;
            }
            nsdf.add(2 * acf / divisorM);
        }
        return nsdf;
    }

    /**
     * Fits a parabola through the values at ind-1, ind and ind+1 and returns its vertex. For
     * example, 0.5, 0.9 and 0.7 give bottom -0.6 and delta -0.2, so x = ind + 0.167 and y ≈ 0.908.
     * Zero curvature returns the middle point unchanged.
     */
    private static Point parabolicInterpolation(List<Double> nsdf, int ind) {
        final double nsdfa = nsdf.get(ind-1), nsdfb = nsdf.get(ind), nsdfc = nsdf.get(ind+1);
        final double bValue = ind;
        final double bottom = nsdfc+nsdfa-2*nsdfb;
        final Point result = new Point();

        if(bottom == 0.0) {
            result.x = bValue;
            result.y = nsdfb;
        } else {
            final double delta = nsdfa - nsdfc;
            result.x = bValue + delta/ (2 * bottom);
            result.y = nsdfb - delta * delta / (8 * bottom);
        }
        return result;
    }

    /**
     * Returns at most one index per positive lobe: the largest local maximum, greater than its
     * left neighbour and not less than its right, between one zero crossing and the next.
     */
    private static List<Integer> pickPeaks(List<Double> nsdf) {
        int pos, curMaxPos=0;

        if(maxPositions == null) maxPositions = new ArrayList<>(nsdf.size() * 4);
        else maxPositions.clear();

        // Skips the positive lobe around lag 0, looking at most through the first third of lags
        // (341 of 1024), then skips non-positive values.
        for(pos = 0; pos < (nsdf.size()-1) / 3 && nsdf.get(pos) > 0; ++pos);
        while(pos < nsdf.size()-1 && nsdf.get(pos) <= 0) ++pos;
        // Keeps pos at least 1 so pos-1 is valid, while the loop bound keeps pos+1 valid, so each
        // recorded peak has both neighbours for interpolation.
        if(pos == 0) pos = 1;

        while(pos < nsdf.size()-1) {
            if(nsdf.get(pos) > nsdf.get(pos-1) && nsdf.get(pos) >= nsdf.get(pos+1))
                if(curMaxPos == 0 || nsdf.get(pos) > nsdf.get(curMaxPos))
                    curMaxPos = pos;

            // Entering a non-positive stretch ends the lobe: its best maximum is recorded and the
            // stretch skipped.
            if(++pos < nsdf.size()-1 && nsdf.get(pos) <= 0) {
                if(curMaxPos > 0) {
                    maxPositions.add(curMaxPos);
                    curMaxPos = 0;
                }
                while(pos < nsdf.size()-1 && nsdf.get(pos) <= 0) pos++;
            }
        }
        // Records the last lobe, which need not end in a zero crossing.
        if(curMaxPos > 0) maxPositions.add(curMaxPos);
        return maxPositions;
    }

    private static class Point { double x, y; }

    /**
     * Periods and their interpolated heights in matching order; the lists are static and cleared
     * by each new instance, while maxAmp belongs to the instance.
     */
    private static class InterpolationData {
        static List<Double> amplitudes;
        static List<Double> periods;
        double maxAmp;

        InterpolationData(int size) {
            if(amplitudes == null) {
                amplitudes = new ArrayList<>(4 * size);
                periods = new ArrayList<>(4 * size);
            } else {
                amplitudes.clear();
                periods.clear();
            }
        }
    }
}
