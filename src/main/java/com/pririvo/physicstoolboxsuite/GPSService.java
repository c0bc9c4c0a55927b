/*
 * Runs in the background as an Android service that asks the system location manager for GPS fixes
 * and hands each fix to a LocationLogger. onCreate builds and starts the logger. onStart then
 * looks up the location manager, requests GPS updates and adds a GPS status listener. onDestroy
 * unregisters both and stops the logger. locationManager is assigned only in onStart, so onDestroy
 * relies on onStart having run first.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import logging.LocationLogger;

import java.io.IOException;

/**
 * GPS service that passes location updates to a LocationLogger.
 */
public class GPSService extends Service implements LocationListener, GpsStatus.Listener {
    /**
     * Handle to logger
     */
    private LocationLogger logger;
    /**
     * Handle location manager
     */
    private LocationManager locationManager;

    /**
     * If starting the logger throws IOException, the service stops itself.
     */
    @Override
    public void onCreate() {
        logger = new LocationLogger();
        try {
            logger.start();
        } catch (IOException e) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the logger stops, so no late fix reaches a stopped logger.
        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(this);
        logger.stop();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        logger.logLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        //Not used
    }

    @Override
    public void onProviderEnabled(String provider) {
        //Not used
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //Not used
    }

    @Override
    public void onStart(Intent intent, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Asks for fixes at most every 5000 ms with a 0 m minimum distance, so updates are paced
        // by time alone.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
        locationManager.addGpsStatusListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        //Not used
    }
}
