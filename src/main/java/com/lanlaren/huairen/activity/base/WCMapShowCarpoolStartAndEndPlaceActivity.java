/*
 * Shows a map with the start and end points of a carpool trip passed in the launching Intent.
 * onCreate reads the theme colour and four coordinates and installs a custom title bar; initViews
 * and setupMap wire the MapView, location display and a loading dialog. When the map reports it
 * has loaded, the dialog is dismissed and the camera either jumps to a default location or a
 * ShowRouteRunnable draws the route. The activity is also the map's location source: activate
 * starts location updates, and deactivate, which onPause calls, stops them.
 */
package com.lanlaren.huairen.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.lanlaren.huairen.R;

import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.IdUtils;
import app.util.StringUtils;

public class WCMapShowCarpoolStartAndEndPlaceActivity extends Activity implements
		View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter,
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, LocationSource {

	private int themeColor;
	private String title;
	/**
	 * These coordinates stay 0 unless the Intent supplies them. ShowRouteRunnable reads these
	 * package-private fields directly.
	 */
	double startLatitude = 0;
	double startLongitude = 0;
	double endLatitude = 0;
	double endLongitude = 0;

	/**
	 * Package-private so ShowRouteRunnable can draw on it; it is null until initMap runs.
	 */
	AMap aMap;

	private MapView mapView;
	private LocationManagerProxy locationManager;
	private OnLocationChangedListener locationChangedListener;
	private ProgressDialog progressDialog;

	private void moveCameraToStartPoint() {
		// A start coordinate within 0.1 degrees of zero on either axis counts as unset. For
		// example, startLatitude 0.05 falls back to IdUtils.DEFAULT_LOCATION at zoom 16 whatever
		// the longitude is. The end point is not checked.
		boolean isZeroStartLatitude = Math.abs(startLatitude) < 0.1;
		boolean isZeroStartLongitude = Math.abs(startLongitude) < 0.1;
		if (isZeroStartLatitude || isZeroStartLongitude) {
			CameraUpdate c = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(
							IdUtils.DEFAULT_LOCATION, 16, 0, 0));

			aMap.moveCamera(c);
			return;
		}
		// This Handler is bound to the calling thread's looper, so route drawing runs after the
		// current callback returns.
		Handler h = new Handler();
		h.post(new ShowRouteRunnable(this));
	}

	private void initViews(Bundle savedInstanceState) {
		// set theme color
		RelativeLayout rl = (RelativeLayout) this
				.findViewById(R.id.nav_title_rl);
		rl.setBackgroundColor(themeColor);

		ImageButton ib = (ImageButton) this
				.findViewById(R.id.nav_title_imagebtn_back);
		ib.setOnClickListener(this);

		// set title
		TextView tv_title = (TextView) this
				.findViewById(R.id.nav_title_title_text);
		tv_title.setText("地图位置");

		// 隐藏title_right_button
		Button btn_right = (Button) this.findViewById(R.id.nav_title_btn_right);
		btn_right.setVisibility(View.GONE);

		mapView = (MapView) findViewById(R.id.map_show_map);
		// The MapView needs onCreate with the saved state before initMap calls getMap.
		mapView.onCreate(savedInstanceState);
		initMap();
	}

	private void initMap() {
		// The null check stops setupMap from running a second time and registering listeners and a
		// dialog again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMap();
		}
	}

	private void setupMap() {
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.TRANSPARENT);
		myLocationStyle.strokeWidth(1);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		// Registering this activity as the location source makes the map drive activate and
		// deactivate.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.getUiSettings().setZoomControlsEnabled(true);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);

		// The dialog stays up until onMapLoaded or finish dismisses it.
		progressDialog = DialogUtils.createProgressDialogWithMessage(this,
				"地图加载中");
		progressDialog.show();
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		locationChangedListener = listener;

		// Only the first activation creates a manager; later calls just replace the listener.
		// Updates are requested with the "lbs" provider at most every 5000 ms or every 10 m.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationUpdates(
					"lbs", 5000, 10, this);
		}

	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// With the listener cleared, any fix that arrives later is dropped by the null check in
		// onLocationChanged.
		locationChangedListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		// Nulling the manager lets the next activate build a new one.
		locationManager = null;
	}

	@Override
	public void finish() {
		// Dismissing the dialog here keeps it from outliving the activity if the screen is closed
		// before the map loads.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.finish();
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves the view from getInfoWindow in charge of the whole window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated each time a marker's window opens, and only its title text is
		// filled in.
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window_convenience, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	// 自定义infoWinkow窗口
	private void render(Marker marker, View view) {

		TextView text_title = (TextView) view
				.findViewById(R.id.custom_info_window_conv_title);
		text_title.setText(StringUtils.nullToEmpty(marker.getTitle()));
	}

	@Override
	public void onClick(View v) {
		// FastClickUtils drops rapid repeat taps before any view id is checked.
		if (FastClickUtils.isFastClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = this.getIntent();
		// getInt and getDouble return 0 for missing keys, so a point that is not passed stays at
		// 0, and moveCameraToStartPoint treats it as unset.
		if (i != null) {
			Bundle b = i.getExtras();
			themeColor = b.getInt("currentThemeColor");

			startLatitude = b.getDouble("startLatitude");
			startLongitude = b.getDouble("startLongitude");
			endLatitude = b.getDouble("endLatitude");
			endLongitude = b.getDouble("endLongitude");
		}

		// title starts null and is assigned nowhere else, so this sets the fallback text.
		if (title == null || title.length() <= 0) {
			title = "位置";
		}

		// requestWindowFeature must come before setContentView, and setFeatureInt after it;
		// otherwise the custom title bar is not installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_map_show);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		initViews(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView gets each lifecycle call forwarded (create, resume, pause, save state,
		// destroy), which the map view relies on to manage its resources.
		mapView.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * 设置当前已定位的位置
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (locationChangedListener != null && location != null) {
			locationChangedListener.onLocationChanged(location);
			// The location icon is rotated to match the current camera bearing after each fix is
			// passed on.
			float angle = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(angle);
		}
	}

	@Override
	public void onMapLoaded() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Camera work waits until the map has loaded, because fitting bounds needs the map view's
		// size.
		moveCameraToStartPoint();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default marker handling, which includes showing the info
		// window.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking ends here and starts again in onResume, paired under the same page name.
		AppHelper.trackPageEnd(this, "拼车起始点地图");
		mapView.onPause();
		// deactivate releases the location manager; a later activate builds a new one.
		deactivate();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "拼车起始点地图");
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
