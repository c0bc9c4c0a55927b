package com.pririvo.physicstoolboxsuite;

/**
 * Forward transform of real data laid out as FFTPACK's rfftf leaves it. After
 * forwardTransform(n, r, wtable, ch), r[0] holds the sum of the input, r[2k-1] and r[2k] the real
 * and imaginary parts of bin k (X_k = sum of r_j e^(-2 pi i jk / n)) for k = 1 .. (n-1)/2, and
 * for an even n r[n-1] holds bin n/2, which is real.
 * <p>
 * The wavetable has 2n+15 doubles: the first n are working space, the next n hold cos and sin of
 * 2 pi k / n for k below n/2, and the one after those holds n. A power-of-two n is transformed
 * in n log n steps, any other n directly.
 */
public class RealFftBase {

    protected void initWavetable(int n, double[] wtable) {
        for (int k = 0; k < n / 2; k++) {
            double angle = 2 * Math.PI * k / n;
            wtable[n + 2 * k] = Math.cos(angle);
            wtable[n + 2 * k + 1] = Math.sin(angle);
        }
        wtable[2 * n] = n;
    }

    /**
     * @param n      number of values in r
     * @param r      the data, replaced by its transform
     * @param wtable a table made by initWavetable for the same n
     * @param ch     working space of n doubles
     */
    protected void forwardTransform(int n, double[] r, double[] wtable, double[] ch) {
        if (n < 2) return;
        if ((n & (n - 1)) == 0) {
            transformPowerOfTwo(n, r, wtable, ch);
        } else {
            transformDirect(n, r, wtable, ch);
        }
        // Imaginary parts are in wtable[0 .. n), real parts in ch: pack them into r.
        r[0] = ch[0];
        for (int k = 1; k < (n + 1) / 2; k++) {
            r[2 * k - 1] = ch[k];
            r[2 * k] = wtable[k];
        }
        if (n % 2 == 0) r[n - 1] = ch[n / 2];
    }

    private static void transformPowerOfTwo(int n, double[] r, double[] wtable, double[] re) {
        double[] im = wtable;
        // Bit-reversed copy of the input.
        for (int i = 0, j = 0; i < n; i++) {
            re[j] = r[i];
            im[j] = 0;
            int bit = n >> 1;
            while (bit > 0 && (j & bit) != 0) {
                j ^= bit;
                bit >>= 1;
            }
            j |= bit;
        }
        for (int len = 2; len <= n; len <<= 1) {
            int step = n / len;
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double cos = wtable[n + 2 * k * step];
                    double sin = -wtable[n + 2 * k * step + 1];
                    int a = start + k;
                    int b = a + len / 2;
                    double tr = re[b] * cos - im[b] * sin;
                    double ti = re[b] * sin + im[b] * cos;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
    }

    private static void transformDirect(int n, double[] r, double[] wtable, double[] re) {
        double[] im = wtable;
        for (int k = 0; k <= n / 2; k++) {
            double sumRe = 0, sumIm = 0;
            for (int j = 0; j < n; j++) {
                double angle = 2 * Math.PI * ((long) j * k % n) / n;
                sumRe += r[j] * Math.cos(angle);
                sumIm -= r[j] * Math.sin(angle);
            }
            re[k] = sumRe;
            im[k] = sumIm;
        }
    }
}
