/*
 * Places one green pin, titled with the activity's pinName, at its latitude and longitude, then
 * centres the camera on the pin at zoom 16. The map is cleared first, so only this pin stays. Any
 * exception thrown along the way is caught and ignored.
 */
package com.lanlaren.huairen.activity.base;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.lanlaren.huairen.R;

class ShowSingleMarkerRunnable implements Runnable {
	final WCMapShowActivity activity;

	ShowSingleMarkerRunnable(WCMapShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.map.clear();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			LatLng start = new LatLng(activity.latitude, activity.longitude);
			builder.include(start);

			MarkerOptions markerOptions = new MarkerOptions()
					.position(start)
					.title(activity.pinName)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_icon_pin_green))
					.draggable(false);
			activity.map.addMarker(markerOptions);

			// The CameraPosition arguments are target, zoom 16, tilt 0 and bearing 0. moveCamera
			// jumps there without animation.
			CameraUpdate c = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(start, 16, 0, 0));

			activity.map.moveCamera(c);
		} catch (Exception e) {
		}
	}
}
