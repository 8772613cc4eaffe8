// Stands in for the weather SDK's device location helper (android LocationManager).
package com.maryuvarova.weathersdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class LocationUtils {
    private static final long FRESH_MS = 5 * 60 * 1000;
    private static final long WAIT_MS = 30 * 1000;

    private LocationUtils() {
    }

    /** The newest last known fix of the enabled providers, or null (none, or no permission). */
    public static Location getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /** Gives a last known fix under 5 minutes old, else waits up to 30 s for one new fix (then the last known one, or null); on the main thread. */
    public static void requestLocation(Context context, Consumer<Location> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Location last = getLastLocation(context);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if ((last != null && System.currentTimeMillis() - last.getTime() < FRESH_MS) || provider == null) {
            main.post(() -> callback.accept(last));
            return;
        }
        boolean[] done = {false};
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (done[0]) return;
                done[0] = true;
                manager.removeUpdates(this);
                callback.accept(location);
            }
        };
        try {
            manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            main.post(() -> callback.accept(null));
            return;
        }
        main.postDelayed(() -> {
            if (done[0]) return;
            done[0] = true;
            manager.removeUpdates(listener);
            callback.accept(getLastLocation(context));
        }, WAIT_MS);
    }
}
