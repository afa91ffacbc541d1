// Stand-in for the AMap SDK's com.amap.api.maps.model.Marker (the map SDK can't be had here): a
// marker placed on the map.
package com.amap.api.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
