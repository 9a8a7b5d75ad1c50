// Stand-in for the AMap location SDK's client (the real SDK locates through AMap's own servers,
// which this machine cannot reach). It reports the location the device's LocationManager has:
// the newest last-known fix of the enabled providers at once, then each update at the set
// interval, with the address from the platform Geocoder when one is asked for. Listeners are
// called on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService geocoderThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "geocoder");
            t.setDaemon(true);
            return t;
        }
    });
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            manager.removeUpdates(platformListener);
        }
        started = true;
        try {
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
                manager.requestLocationUpdates(provider, option.interval, 0, platformListener, Looper.getMainLooper());
            }
            if (newest != null) {
                report(newest);
            }
        } catch (SecurityException e) {
            AMapLocation failed = new AMapLocation("");
            failed.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
            deliver(failed);
        }
    }

    public void stopLocation() {
        if (started) {
            started = false;
            manager.removeUpdates(platformListener);
        }
    }

    private void report(Location location) {
        final AMapLocation fix = new AMapLocation(location);
        if (!option.needAddress || !Geocoder.isPresent()) {
            deliver(fix);
            return;
        }
        geocoderThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        fix.province = a.getAdminArea();
                        fix.city = a.getLocality();
                        fix.district = a.getSubLocality();
                        fix.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    }
                } catch (Exception e) {
                    // no address: the fix is reported without one
                }
                deliver(fix);
            }
        });
    }

    private void deliver(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
