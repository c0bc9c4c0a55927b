/*
 * Finds the device position from the GPS provider, falling back to the passive provider, and turns
 * it into display text. requestLocation checks fine-location permission, starts GPS updates with
 * this object as listener and formats the last known fix; onLocationChanged does the same for each
 * new fix. Both pass the text through resolveAddress, which fills the longitude, latitude and
 * speed fields and may look up a street address, then store the outcome in locationInfo. The
 * string "Location not found" is the sentinel shared by these steps, and stopUpdates ends the
 * updates.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

// ///////////////////////////////////////
// // Location Helper Class
// ///////////////////////////////////////
public class LocationFinder implements LocationListener {

    Context context;
    /**
     * Slot 0 holds the text to show (address or coordinates) and slot 1 the coordinate string, or
     * "0,0" when nothing was found.
     */
    private String[] locationInfo = new String[2];
    private LocationManager locationManager;
    /**
     * Filled by resolveAddress from the last known fix; speed is set only on the GPS path.
     */
    public  double longitude;
    public  double latitude;
    public  double speed;
    private String address = "";



    public LocationFinder(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * Returns locationMsg unchanged when fine-location permission is missing or the message is the
     * sentinel; otherwise returns the first address line if geocoding found one, or else the
     * message itself.
     */
    private String resolveAddress(String locationMsg) {
        String msg;
        List<Address> resolvedAddress = null;
        msg = locationMsg;
        // check for location permission
        int permissionCheck = ContextCompat
                .checkSelfPermission(this.context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                );
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            // find the address
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            if (!msg.equals("Location not found")) {
                // Each field reads the GPS last known location again; if there is none, the null
                // dereference throws and control moves to the passive-provider fallback.
                try {
                    // get longitude
                    this.longitude = locationManager.getLastKnownLocation
                            (LocationManager.GPS_PROVIDER).getLongitude();
                    // get latitude
                    this.latitude = locationManager.getLastKnownLocation
                            (LocationManager.GPS_PROVIDER).getLatitude();
                    // get speed
                    this.speed = locationManager.getLastKnownLocation
                            (LocationManager.GPS_PROVIDER).getSpeed();
                }
                // resolve using a different provider
                catch (Exception e) {
                    try {
                        this.longitude = locationManager.getLastKnownLocation
                                (LocationManager.PASSIVE_PROVIDER).getLongitude();
                        this.latitude = locationManager.getLastKnownLocation
                                (LocationManager.PASSIVE_PROVIDER).getLatitude();
                        // Geocoding happens only in this fallback, so after a successful GPS read
                        // resolvedAddress stays null and the coordinate text becomes the address.
                        // Any failure here, such as a missing passive fix or a geocoder
                        // IOException, is logged and leaves resolvedAddress null.
                        resolvedAddress = geocoder.getFromLocation(this.latitude, this.longitude, 1);
                    } catch (Exception exception) {
                        Log.d("Locator", "Location not available");
                    }
                    Log.d("Locator", "Location not available");
                }
                // An empty result list is treated the same as no result.
                if (resolvedAddress != null && resolvedAddress.size() != 0) {
                    this.address = resolvedAddress.get(0).getAddressLine(0);
                } else {
                    this.address = msg;
                }
                msg = this.address;
            }

        }
        return msg;
    }

    /**
     * Produces "lat, lng" with Double.toString, e.g. "45.5, -73.6", or, for a null location, the
     * sentinel that the other methods compare against.
     */
    public String formatLocation(Location location) {
        String locationInfo;
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            locationInfo = Double.toString(lat) + ", " + Double.toString(lng);
        } else {
            locationInfo = "Location not found";
        }
        return locationInfo;

    }

    // called when the listener is no longer needed
    public void stopUpdates() {
        // Ends the GPS updates started by requestLocation, so onLocationChanged is no longer
        // called.
        locationManager.removeUpdates(this);
    }

    // if permission has been granted try to get the location
    public void requestLocation() {
        String msg;
        if (ContextCompat
                .checkSelfPermission(this.context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED) {
            // get GPS location
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            msg = formatLocation(locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER));

            // get passive location if GPS location not found
            if (msg.equals("Location not found")) {
                msg = formatLocation(locationManager
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
            }
        } else {
            msg = "Location not found";
        }

        String addressMsg = resolveAddress(msg);


        // When a location was found, slot 0 gets the address (or the coordinates again when none
        // was resolved) and slot 1 the coordinates; with no location, slot 0 keeps the sentinel
        // and slot 1 is set to "0,0".
        if (!addressMsg.equals("Location not found")) {
            this.locationInfo[0] = addressMsg;
            this.locationInfo[1] = msg;

        } else {
            this.locationInfo[0] = msg;
            this.locationInfo[1] = "0,0";
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Same bookkeeping as the end of requestLocation, run for each fix the GPS provider
        // delivers.
        String msg = formatLocation(location);
        String addressMsg = resolveAddress(msg);

        if (!addressMsg.equals("Location not found")) {
            this.locationInfo[0] = addressMsg;
            this.locationInfo[1] = msg;
        } else {
            this.locationInfo[0] = msg;
            this.locationInfo[1] = "0,0";
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
