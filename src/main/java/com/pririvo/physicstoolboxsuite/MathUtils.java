package com.pririvo.physicstoolboxsuite;

/**
 * Checks that a value is not negative
 * Computes a non-negative modulus
 * Checks whether two values are near one another
 * Converts nanoseconds to milliseconds
 */
public class MathUtils {
    static double requireNonNegative(String name, double value) {
        // The negated form also rejects NaN, which fails every comparison.
        if (!(value >= 0)) {
            throw new IllegalArgumentException(name + " (" + value + ") must be >= 0");
        }
        return value;
    }

    /**
     * Compares two doubles and a tolerance, returning t/f if they can be considered essentially
     * the same value
     */
    public static boolean approxEquals(double a, double b, double tolerance) {
        requireNonNegative("tolerance", tolerance);
        // copySign(x, 1.0) is |x|. For infinities a - b is NaN, so only the a == b check can match
        // them.
        return Math.copySign(a - b, 1.0) <= tolerance
                // needed to ensure that infinities equal themselves
                || a == b
                // needed to ensure that NaNs are equal to themselves
                || (Double.isNaN(a) && Double.isNaN(b));
    }

    public static float positiveMod(float a, float b) {
        // Java % keeps the sign of a. For example, -1 % 360 = -1, then (-1 + 360) % 360 = 359. If
        // b is 0 the result is NaN.
        return ((a % b) + b) % b;
    }

    public static float nanosToMillis(float nanos) {
        // For example, 2,500,000 ns gives 2.5 ms.
        return nanos / 1000000.0f;
    }

}
