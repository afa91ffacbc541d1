// Stand-in for the AMap SDK's com.amap.api.maps.LocationSource (the map SDK can't be had here):
// what feeds the map the user's own position once my-location is enabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
