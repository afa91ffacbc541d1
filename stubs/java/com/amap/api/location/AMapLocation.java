// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (the SDK can't be had
// here): a position fix, an android.location.Location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }
}
