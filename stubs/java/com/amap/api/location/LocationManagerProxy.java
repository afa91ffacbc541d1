// Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (the SDK, which
// locates the device through AMap's network service, can't be had here). It keeps the listeners
// asked for and hands each new one, on the main thread, the position of the setting
// "amap.location" (a system property "latitude,longitude"); without that setting no fix reaches
// them, as on a device that can't be located.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

    private final Context context;
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

    private LocationManagerProxy(Context context) {
        this.context = context;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * minTime and minDistance are ignored and at most one fix ever reaches a listener, while the
     * SDK keeps sending new fixes spaced by them.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        final AMapLocation fix = settingFix(provider);
        if (fix != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener)) {
                        listener.onLocationChanged(fix);
                    }
                }
            });
        }
    }

    /** The position of the "amap.location" setting, or null when it is unset or unreadable. */
    private static AMapLocation settingFix(String provider) {
        String setting = System.getProperty("amap.location");
        if (setting == null) {
            return null;
        }
        String[] parts = setting.split(",");
        try {
            AMapLocation fix = new AMapLocation(provider);
            fix.setLatitude(Double.parseDouble(parts[0].trim()));
            fix.setLongitude(Double.parseDouble(parts[1].trim()));
            fix.setTime(System.currentTimeMillis());
            return fix;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    /** Releases the proxy (the SDK spells it so). */
    public void destory() {
        listeners.clear();
    }
}
