/*
 * Turns location fixes from the GPS and network providers into SDK updates and stored address
 * fields. A caller pairs onStart and onStop around the time it needs fixes. Each fix is passed
 * synchronously to COCOARSDK.setLocation, then reverse-geocoded on a new thread whose result goes
 * into the default SharedPreferences. The same listener object registers with every provider, so
 * the one removeUpdates call in onStop stops them all.
 */
package com.garvebex.tarch.global;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.util.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Asks the LocationManager for fixes between onStart and onStop. Each fix goes to
 * COCOARSDK.setLocation, and its address is stored in the preferences that entity.UserInfo reads
 * (country, province, city, address).
 */
public class LocationTracker implements LocationListener {

    private static final String TAG = "LocationTracker";
    /**
     * Passed to requestLocationUpdates as the minimum time (5000 ms) and distance (10 m) between
     * updates.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10;

    /**
     * Language code of the stored address names, for example "ja". Empty uses the device locale.
     */
    public String language;

    private Context context;
    private LocationManager locationManager;

    public LocationTracker(Context context) {
        // Only the application context is kept, so the tracker doesn't hold on to the activity
        // that created it.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Without the location permission nothing is asked for. Only enabled providers are used.
     */
    public void onStart() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Each enabled provider is registered separately with this listener. With both on, fixes
        // from GPS and network interleave, and each one goes through the full handling below.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
    }

    /**
     * Safe to call when onStart never asked for updates.
     */
    public void onStop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(final Location location) {
        COCOARSDK.setLocation(location);
        // TextUtils.isEmpty treats null as empty too, so an unset language falls back to the
        // device locale; "ja" gives new Locale("ja").
        final Locale locale = TextUtils.isEmpty(language) ? Locale.getDefault() : new Locale(language);
        // The geocoder does blocking I/O, so the address is looked up off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one address. A null or empty list saves nothing, which
                    // leaves the previously stored address in place.
                    List<Address> addresses = new Geocoder(context, locale)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        saveAddress(addresses.get(0));
                    }
                } catch (IOException e) {
                    // Only IOException is caught. The fix has already reached the SDK, so a failed
                    // lookup just leaves the stored address unchanged.
                    Log.e(TAG, "reverse geocoding failed", e);
                }
            }
        }).start();
    }

    /**
     * The same fields as the SDK's own address: sub-locality and street joined make the address.
     */
    private void saveAddress(Address address) {
        // commit blocks until the write is stored, and here it runs on the geocoding thread.
        // Missing parts become empty strings. For sub-locality "North" and thoroughfare "Street"
        // the address is "NorthStreet", with no separator.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("country", StringUtil.nullStrToEmpty(address.getCountryName()))
                .putString("province", StringUtil.nullStrToEmpty(address.getAdminArea()))
                .putString("city", StringUtil.nullStrToEmpty(address.getLocality()))
                .putString("address", StringUtil.nullStrToEmpty(address.getSubLocality())
                        + StringUtil.nullStrToEmpty(address.getThoroughfare()))
                .commit();
    }

    /**
     * Status and provider on/off changes are ignored, so a provider enabled after onStart is not
     * used until onStart runs again.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
