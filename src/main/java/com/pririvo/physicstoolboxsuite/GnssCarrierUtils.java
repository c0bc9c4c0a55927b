/*
 * Reads the carrier frequency, in hertz, of one satellite in a GNSS status.
 */
package com.pririvo.physicstoolboxsuite;

import android.location.GnssStatus;

public final class GnssCarrierUtils {

    public static float getCarrierFrequency(GnssStatus status, int index) {
        return status.getCarrierFrequencyHz(index);
    }
}
