/*
 * Evaluates a function that is even in x by splitting |x| at 8, mapping each range onto a
 * Chebyshev argument in [-2, 2] and scaling the series result by exp(x), with an extra 1/sqrt(x)
 * above 8. chebyshevEval is the shared recurrence; each branch of besselI0 passes it its own
 * coefficient table and term count.
 */
package com.pririvo.physicstoolboxsuite;

class BesselI0 {

    /**
     * Table for |x| <= 8; the first entry is the highest-order term, because chebyshevEval starts
     * its recurrence from a[0].
     */
    private static final double[] coefficientsA = { -4.4153416464793395e-18,
            3.3307945188222384e-17, -2.431279846547955e-16,
            1.715391285555133e-15, -1.1685332877993451e-14,
            7.676185498604936e-14, -4.856446783111929e-13,
            2.95505266312964e-12, -1.726826291441556e-11,
            9.675809035373237e-11, -5.189795601635263e-10,
            2.6598237246823866e-09, -1.300025009986248e-08,
            6.046995022541919e-08,
            -2.670793853940612e-07,
            1.1173875391201037e-06,
            -4.4167383584587505e-06,
            1.6448448070728896e-05,
            -5.754195010082104e-05,
            0.00018850288509584165,
            -0.0005763755745385824,
            0.0016394756169413357,
            -0.004324309995050576,
            0.010546460394594998,
            -0.02373741480589947,
            0.04930528423967071,
            -0.09490109704804764,
            0.17162090152220877, -0.3046826723431984,
            0.6767952744094761
    };

    /**
     * Table for |x| > 8, in the same highest-order-first order; besselI0 uses all 25 entries.
     */
    private static final double[] coefficientsB = { -7.233180487874754e-18,
            -4.830504485944182e-18, 4.46562142029676e-17,
            3.461222867697461e-17, -2.8276239805165836e-16,
            -3.425485619677219e-16, 1.7725601330565263e-15,
            3.8116806693526224e-15, -9.554846698828307e-15,
            -4.150569347287222e-14, 1.54008621752141e-14,
            3.8527783827421426e-13, 7.180124451383666e-13,
            -1.7941785315068062e-12, -1.3215811840447713e-11,
            -3.1499165279632416e-11,
            1.1889147107846439e-11,
            4.94060238822497e-10,
            3.3962320257083865e-09, 2.266668990498178e-08,
            2.0489185894690638e-07, 2.8913705208347567e-06,
            6.889758346916825e-05, 0.0033691164782556943,
            0.8044904110141088 };



    // Evaluates a Chebyshev series with N coefficients at x
    static double chebyshevEval(double x, double[] a, int N)

    {
        int i;
        // b2 starts at 0.0 so that when N is 1 the loop is skipped and the result is 0.5*a[0].
        double b0, b1, b2 = 0.0;

        b0 = a[0];
        b1 = 0.0;

        // N must not exceed a.length. For example, with a = {1, 2}, x = 3 and N = 2, one pass
        // gives b0 = 3*1 - 0 + 2 = 5, and the method returns 0.5*(5 - 0) = 2.5.
        for( i=1; i<N; i++ )
        {
            b2 = b1;
            b1 = b0;
            b0 = x*b1  -  b2  +  a[i];
        }

        // Halving (b0 - b2) removes the doubled contribution that the recurrence leaves in the
        // last coefficient.
        return( 0.5*(b0 - b2) );

    }


    static double besselI0(double x)
    {
        double y, b;

        // Folding negatives onto positives makes f(-x) equal f(x).
        if( x < 0 )
            x = -x;

        if(x <= 8.0)
        {
            // This maps [0, 8] onto [-2, 2]; x = 0 gives -2 and x = 8 gives 2.
            y = (x/2.0) - 2.0;
            b = chebyshevEval(y,coefficientsA,30);

            return( Math.exp(x) * b );
        }

        // 32/x - 2 maps (8, infinity) onto (-2, 2); x = 16 gives 0.
        b = chebyshevEval(32.0/x - 2.0,coefficientsB, 25);
        return( Math.exp(x) * b/Math.sqrt(x) );

    }

}
