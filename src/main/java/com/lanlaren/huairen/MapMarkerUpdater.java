/*
 * Redraws the map for the chosen point: it clears all overlays, places one green pin at the
 * activity's latitude and longitude, and centres the camera there when asked.
 */
package com.lanlaren.huairen;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;

class MapMarkerUpdater implements Runnable {

	final WCMapSelectLatLongActivity activity;

	public void run() {
		// Any exception ends the update silently, possibly after the map was cleared but before
		// the pin was added.
		try {
			// Clearing first keeps a single pin even when run is called repeatedly.
			activity.aMap.clear();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			LatLng latlng = new LatLng(activity.latitude, activity.longitude);
			builder.include(latlng);
			MarkerOptions marker = new MarkerOptions().position(latlng).title("当前选中的位置")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_pin_green)).draggable(false);
			activity.aMap.addMarker(marker);
			// The camera moves only when needMoveCamera is set, to zoom 16 with zero tilt and
			// bearing.
			if (activity.needMoveCamera)
				activity.aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 16F, 0.0F, 0.0F)));
		} catch (Exception exception) {
		}
	}

	MapMarkerUpdater(WCMapSelectLatLongActivity activity) {
		this.activity = activity;
	}
}
