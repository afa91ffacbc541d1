/*
 * Draws a carpool trip on the map of WCMapShowCarpoolStartAndEndPlaceActivity, using the start and
 * end coordinates read from its fields. It clears the map, adds a start marker and an end marker,
 * joins them with a translucent blue line, and animates the camera to fit both points. The
 * activity posts it to a Handler after the map has loaded, and only when the start point is not
 * near zero.
 */
package com.lanlaren.huairen.activity.base;

import android.graphics.Color;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.lanlaren.huairen.R;

class ShowRouteRunnable implements Runnable {
	final WCMapShowCarpoolStartAndEndPlaceActivity activity;

	ShowRouteRunnable(
			WCMapShowCarpoolStartAndEndPlaceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// Clearing first removes markers and lines from any earlier run, so running this twice
			// does not stack duplicates.
			activity.aMap.clear();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			// 起点
			LatLng start = new LatLng(activity.startLatitude,
					activity.startLongitude);
			// Each end point goes into the bounds builder, so the final camera view contains both
			// points.
			builder.include(start);

			MarkerOptions markerOptions = new MarkerOptions()
					.position(start)
					.title("起点")
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_carpool_start_place))
					.draggable(false);

			activity.aMap.addMarker(markerOptions);

			// 终点
			LatLng end = new LatLng(activity.endLatitude,
					activity.endLongitude);
			builder.include(end);

			markerOptions = new MarkerOptions()
					.position(end)
					.title("终点")
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_carpool_end_place))
					.draggable(false);
			activity.aMap.addMarker(markerOptions);

			PolylineOptions polylineOptions = new PolylineOptions();
			// An alpha of 200 out of 255 leaves the line slightly see-through.
			polylineOptions.color(Color.argb(200, 0, 0, 255));
			// Only the two end points are added, so the line is a straight segment and not a road
			// route.
			polylineOptions.add(start, end);
			activity.aMap.addPolyline(polylineOptions);

			// 使用动画
			LatLngBounds bounds = builder.build();
			// Padding is in pixels, kept between the fitted bounds and the edge of the map view.
			int padding = 20;
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
					bounds, padding);
			// 300 is the animation duration in milliseconds; null means no callback runs when it
			// finishes or is cancelled.
			activity.aMap.animateCamera(cameraUpdate, 300, null);
		} catch (Exception e) {
		}
	}
}
