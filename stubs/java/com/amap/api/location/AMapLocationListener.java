// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener (the SDK can't
// be had here): hears position fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
