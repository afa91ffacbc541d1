// Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (the SDK, which
// locates the device through AMap's network service, can't be had here). It keeps the listeners
// asked for, but no fix ever reaches them: this stand-in has no way to locate the device.
package com.amap.api.location;

import android.content.Context;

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

    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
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
