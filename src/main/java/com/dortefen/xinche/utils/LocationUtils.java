/*
 * Picks the freshest last known fix across providers without starting any location updates, so the
 * result can be old or missing.
 */
package com.dortefen.xinche.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationUtils {

    /**
     * The newest last known location over the providers that match the criteria (all providers
     * when it is null), or null without one or without the location permission.
     */
    public static Location getBestLocation(Context context, Criteria criteria) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // false keeps disabled providers in the list, so their last known fixes are compared as
        // well.
        List<String> providers = criteria == null ? lm.getAllProviders() : lm.getProviders(criteria, false);
        Location best = null;
        for (String provider : providers) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                // Strictly newer wins: a GPS fix at time 2000 beats a network fix at 1500, and on
                // equal times the provider listed first stays.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                WuBaLog.i("no location permission: " + provider);
            }
        }
        return best;
    }
}
