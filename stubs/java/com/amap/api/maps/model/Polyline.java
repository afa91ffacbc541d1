// Stand-in for the AMap SDK's com.amap.api.maps.model.Polyline (the map SDK can't be had here): a
// line drawn on the map.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }
}
