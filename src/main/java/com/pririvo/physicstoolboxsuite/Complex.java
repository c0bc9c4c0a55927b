/*
 * Holds a value-type complex number whose arithmetic methods return new instances; Fft builds its
 * transforms on these.
 */
package com.pririvo.physicstoolboxsuite;

/**
 * An immutable complex number.
 */
public class Complex {
    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double re() {
        return re;
    }

    public double im() {
        return im;
    }

    public Complex plus(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    public Complex minus(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    /**
     * This is (a+bi)(c+di) = (ac−bd) + (ad+bc)i; for example (1+2i)(3+4i) gives −5+10i.
     */
    public Complex times(Complex b) {
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }

    /**
     * Fft.ifft uses conjugation to run the inverse transform through the forward one.
     */
    public Complex conjugate() {
        return new Complex(re, -im);
    }

    public Complex scale(double alpha) {
        return new Complex(alpha * re, alpha * im);
    }
}
