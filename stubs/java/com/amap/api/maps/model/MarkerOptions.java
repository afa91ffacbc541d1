// Stand-in for the AMap SDK's com.amap.api.maps.model.MarkerOptions (the map SDK can't be had
// here): what a marker is made from.
package com.amap.api.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** The plain map draws no marker pictures. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /** Markers are not dragged on the plain map. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
