/*
 * Map screen that shows one named pin at coordinates from the launching intent, with the device's
 * own location layer. onCreate reads the theme color, pin name and coordinates, sets a custom
 * title bar and builds the map once through ensureMap and setupMap. A progress dialog stays up
 * until onMapLoaded, which then centres on a default location or posts ShowSingleMarkerRunnable.
 * The activity is its own location source: activate starts updates every 5 s or 10 m, and
 * deactivate, also called from onPause, stops them. MapView lifecycle calls are forwarded from the
 * matching activity callbacks.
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
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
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

public class WCMapShowActivity extends Activity implements View.OnClickListener, AMapLocationListener,
        AMap.InfoWindowAdapter, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, LocationSource {
    private MapView mapView;
    AMap map;
    private ProgressDialog loadingDialog;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private LocationManagerProxy locationManager;

    private int themeColor;
    /**
     * Without usable extras the coordinates stay 0.0, which moveCameraToPin treats as missing.
     */
    String pinName;
    double latitude = 0.0;
    double longitude = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Assumes the intent carries extras; all four values come from the same bundle.
            themeColor = bundle.getInt("currentThemeColor");

            pinName = bundle.getString("pinName");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
        }
        if (pinName == null || pinName.length() <= 0) {
            pinName = "位置";
        }

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // 自定义标题栏布局
        setContentView(R.layout.activity_map_show);
        // requestWindowFeature must come before setContentView, and the title layout is set after
        // it so the custom title area exists.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        initViews(savedInstanceState);
    }

    private void moveCameraToPin() {
        // Either coordinate within 0.1 degree of zero counts as missing; for example, latitude
        // 0.05 with any longitude falls back to the default location at zoom 16 with no tilt or
        // bearing.
        if ((Math.abs(latitude) < 0.1)
                || (Math.abs(longitude) < 0.1)) {
            // 经纬度无效时移到默认位置
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(IdUtils.DEFAULT_LOCATION, 16, 0, 0)));
            return;
        }
        // The marker is added in a later pass through a Handler on the calling thread's looper,
        // not inside the map-loaded callback.
        new Handler().post(new ShowSingleMarkerRunnable(this));
    }

    private void initViews(Bundle savedInstanceState) {
        RelativeLayout navRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
        // The color comes from the intent; when absent it is 0, which is fully transparent.
        navRl.setBackgroundColor(themeColor);

        // 左侧返回按钮
        ImageButton ibLeft = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        ibLeft.setOnClickListener(this);

        // 中间标题
        TextView tvCenter = (TextView) findViewById(R.id.nav_title_title_text);
        tvCenter.setText("地图位置");

        // 右侧按钮
        Button btnRight = (Button) findViewById(R.id.nav_title_btn_right);
        btnRight.setVisibility(View.GONE);

        // 地图控件
        mapView = (MapView) findViewById(R.id.map_show_map);
        mapView.onCreate(savedInstanceState);// 此方法必须调用

        ensureMap(); // 初始化地图

    }

    // 当地图未创建时构建地图
    private void ensureMap() {
        // Guards against building the map twice, since setupMap registers listeners and shows the
        // loading dialog.
        if (map == null) {
            map = mapView.getMap();
            setupMap();
        }
    }

    private void setupMap() {
        map.setOnMapLoadedListener(this);
        map.setOnMarkerClickListener(this);
        map.setInfoWindowAdapter(this);
        // 设置当前我的位置
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        map.setMyLocationStyle(myLocationStyle);
        // Initial rotation of the location icon; onLocationChanged later sets it to the camera
        // bearing.
        map.setMyLocationRotateAngle(180);
        // 定位层 默认地图当前位置
        map.setLocationSource(this);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setScaleControlsEnabled(true);
        map.setMyLocationEnabled(true);

        // 关闭旋转、倾斜
        UiSettings settings = map.getUiSettings();
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);

        // Dismissed in onMapLoaded or finish, whichever comes first; both null the field, so it is
        // dismissed once.
        loadingDialog = DialogUtils.createProgressDialogWithMessage(this, "地图加载中");
        loadingDialog.show();
    }

    /**
     * 开始定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
        // Repeated activate calls replace the listener but create the location manager only once.
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(this);
            // 参数依次为定位provider、最短间隔毫秒数、最短距离米数、定位监听者
            locationManager.requestLocationUpdates(
                    "lbs", 5000, 10, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
        }
        // Nulling lets a later activate build a new manager.
        locationManager = null;
    }

    @Override
    public void finish() {
        // A dialog still showing because the map never loaded is closed together with the screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        super.finish();
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Each marker gets a newly inflated window with its title, null titles shown as empty;
        // because a view is returned here, getInfoContents is not used.
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window_convenience, null);
        TextView tvTitle = (TextView) infoWindow.findViewById(R.id.custom_info_window_conv_title);
        String title = StringUtils.nullToEmpty(marker.getTitle());
        tvTitle.setText(title);
        return infoWindow;
    }

    @Override
    public void onClick(View v) {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.nav_title_imagebtn_back:
                // 返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mapView.onDestroy(); //当activity销毁是必须调用
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLoc) {
        // Fixes are forwarded only while the map holds a listener, that is, between activate and
        // deactivate.
        if (locationChangedListener != null && amapLoc != null) {
            locationChangedListener.onLocationChanged(amapLoc);
            // 显示系统小蓝点
            float bearing = map.getCameraPosition().bearing;
            map.setMyLocationRotateAngle(bearing);
        }
    }

    @Override
    public void onMapLoaded() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        moveCameraToPin();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker click handling in place.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(WCMapShowActivity.this, "map显示地点");
        mapView.onPause();
        // Location updates stop on every pause.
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

        AppHelper.trackPageStart(WCMapShowActivity.this, "map显示地点");
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The MapView's state goes into the same bundle that onCreate later hands to
        // mapView.onCreate.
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
