package com.elnolor.ecosphere.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Province, city and district of the phone's last known location, for the operation logs.
 */
public class LocationUtil {

    private static final String TAG = "LocationUtil";
    private static LocationUtil locationUtil;

    private String province;
    private String city;
    private String area;

    private LocationUtil() {
    }

    public static LocationUtil getInstance() {
        if (locationUtil == null) {
            locationUtil = new LocationUtil();
        }
        return locationUtil;
    }

    /**
     * Starts looking up the place of the last known location; province, city and area are set
     * when it is found. Returns the city known so far.
     */
    public String getCity(Context context) {
        final Context appContext = context.getApplicationContext();
        if (appContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "no location permission");
            return city;
        }
        // The geocoder may ask a server, so the lookup runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
                Location location = null;
                for (String provider : lm.getProviders(true)) {
                    location = lm.getLastKnownLocation(provider);
                    if (location != null) {
                        break;
                    }
                }
                if (location == null || !Geocoder.isPresent()) {
                    return;
                }
                try {
                    List<Address> addresses = new Geocoder(appContext).getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        province = address.getAdminArea();
                        city = address.getLocality();
                        area = address.getSubLocality();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAREA() {
        return area;
    }
}
