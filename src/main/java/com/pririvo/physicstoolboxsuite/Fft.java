/*
 * Splits the input into even and odd samples, transforms each half recursively and joins them with
 * twiddle factors.
 */
package com.pririvo.physicstoolboxsuite;

/**
 * Recursive radix-2 fast Fourier transform; the input length must be a power of 2.
 */
public final class Fft {

    private Fft() {
    }

    public static Complex[] fft(Complex[] x) {
        int n = x.length;
        // Returns a new one-element array, so the result is never the caller's array.
        if (n == 1) return new Complex[]{x[0]};
        // The check runs at every level, so a length such as 6 gets past the first level but
        // throws once it reaches a half of length 3.
        if (n % 2 != 0) throw new IllegalArgumentException("Length " + n + " is not a power of 2");

        // The buffer can be reused for the odd half because fft always returns a new array and
        // keeps no reference to its input.
        Complex[] half = new Complex[n / 2];
        for (int k = 0; k < n / 2; k++) half[k] = x[2 * k];
        Complex[] even = fft(half);
        for (int k = 0; k < n / 2; k++) half[k] = x[2 * k + 1];
        Complex[] odd = fft(half);

        Complex[] y = new Complex[n];
        for (int k = 0; k < n / 2; k++) {
            double angle = -2 * k * Math.PI / n;
            // The twiddle factor is e^(−2πik/n); bin k and bin k+n/2 share it with opposite signs.
            Complex twiddled = new Complex(Math.cos(angle), Math.sin(angle)).times(odd[k]);
            y[k] = even[k].plus(twiddled);
            y[k + n / 2] = even[k].minus(twiddled);
        }
        return y;
    }

    /**
     * Inverse transform, scaled by 1/n so that ifft(fft(x)) gives x back.
     */
    public static Complex[] ifft(Complex[] x) {
        int n = x.length;
        Complex[] y = new Complex[n];
        // Conjugating before and after a forward transform gives the inverse transform without the
        // 1/n factor, which the second loop then applies.
        for (int i = 0; i < n; i++) y[i] = x[i].conjugate();
        y = fft(y);
        for (int i = 0; i < n; i++) y[i] = y[i].conjugate().scale(1.0 / n);
        return y;
    }
}
