/*
 * Extends LocationListener with callbacks for GPS and GNSS start and stop, first fix, raw NMEA
 * sentences with millisecond timestamps, GNSS status and measurement updates, position changes and
 * a fix count, plus the deprecated GpsStatus callback.
 */
package com.pririvo.physicstoolboxsuite;

import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationListener;

public interface GpsStatusListener extends LocationListener {

    void onFirstFix();

    void onGpsStarted();

    void onGpsStopped();

    void onGnssStopped();

    void onNmeaMessage(String nmeaSentence, long timestampMillis);

    void onGnssStatusChanged(GnssStatus status);

    void onGnssMeasurementsReceived(GnssMeasurementsEvent event);

    @Deprecated
    void onGpsStatusChanged(int event, GpsStatus status);

    /**
     * @param lat latitude
     * @param lon longitude
     */
    void onPositionChanged(double lat, double lon);

    void onFixCount(int count);
}
