// Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptor (the map SDK can't be had
// here): the picture of a marker, named by its drawable resource.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
