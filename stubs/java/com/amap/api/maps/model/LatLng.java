// Stand-in for the AMap SDK's com.amap.api.maps.model.LatLng (the map SDK can't be had here): a
// point in degrees, plain Java so that it loads off-device (app.util.IdUtils keeps two).
package com.amap.api.maps.model;

/**
 * No equals or hashCode here, so two points with equal degrees compare unequal, unlike the SDK's
 * LatLng, which compares by value.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
