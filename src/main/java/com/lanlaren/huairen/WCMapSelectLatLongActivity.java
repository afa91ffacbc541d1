/*
 * Lets the user pick a point on an AMap map and hands it back to the caller as doubles under
 * latitude and longitude, with 0 meaning no point. onCreate reads the theme colour and any
 * starting point from the extras, builds the title bar and sets up the map. onMapLoaded then
 * either marks the starting point through MapMarkerUpdater or centres the map on
 * IdUtils.DEFAULT_LOCATION. The select and clear buttons rewrite the shared latitude and longitude
 * fields, and the done button returns whatever they hold at that moment, while each lifecycle
 * callback is passed on to mapView.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.IdUtils;

/**
 * 在地图上选择一个位置（店铺、黄页、信息发布用），选中的经纬度通过 latitude / longitude 返回；
 * 清除位置后返回 0。
 */
public class WCMapSelectLatLongActivity extends Activity implements View.OnClickListener, AMap.OnMapLoadedListener {
    private MapView mapView;
    AMap aMap;

    private int themeColor;
    private boolean hasInitialData = false;
    /**
     * Hold the chosen point; they stay 0.0 until a starting point arrives or the user selects one,
     * and clear puts them back to 0.0.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    // 标记更新时是否把地图移到选中的位置
    boolean needMoveCamera = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras at all, the default map colour is used and no starting point is taken.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            themeColor = bundle.getInt("currentThemeColor", getResources().getColor(R.color.theme_map_color));
            hasInitialData = bundle.getBoolean("hasInitialData", false);
            if (hasInitialData) {
                // getDouble gives 0.0 when the key is missing, which onMapLoaded then treats as no
                // starting point.
                latitude = bundle.getDouble("latitude");
                longitude = bundle.getDouble("longitude");
            }
        } else {
            themeColor = getResources().getColor(R.color.theme_map_color);
        }

        // The custom title has to be requested before setContentView, since Android throws if a
        // feature is requested afterwards; the title layout is set once the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_map_select_latlong);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        RelativeLayout navRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
        navRl.setBackgroundColor(themeColor);
        ImageButton backButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        backButton.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
        titleText.setText("选择位置");
        Button doneButton = (Button) findViewById(R.id.nav_title_btn_right);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText("确定");
        doneButton.setOnClickListener(this);

        findViewById(R.id.map_select_latlong_btn_select).setOnClickListener(this);
        findViewById(R.id.map_select_latlong_btn_clear).setOnClickListener(this);

        // 地图控件
        mapView = (MapView) findViewById(R.id.map_select_latlong_map);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
        // Rotation and tilt gestures are turned off, so the user can only pan and zoom the camera.
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
    }

    @Override
    public void onMapLoaded() {
        // A latitude within 0.01 of zero counts as no point, so a starting latitude of 0.005 falls
        // back to the default view; the marker work is posted to a Handler, so it runs in a later
        // message on this thread rather than inside the load callback.
        if (hasInitialData && Math.abs(latitude) > 0.01) {
            // 已有位置：标出并移过去
            needMoveCamera = true;
            new Handler().post(new MapMarkerUpdater(this));
        } else {
            // CameraPosition takes target, zoom, tilt and bearing, so this shows the default
            // location at zoom 16 with no tilt and north up.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(IdUtils.DEFAULT_LOCATION, 16, 0, 0)));
        }
    }

    @Override
    public void onClick(View v) {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.nav_title_imagebtn_back:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.nav_title_btn_right:
                Intent data = new Intent();
                // Sent even when nothing was picked; in that case both values are 0.0.
                data.putExtra("latitude", latitude);
                data.putExtra("longitude", longitude);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.map_select_latlong_btn_select:
                // 选中当前地图中心的位置
                LatLng target = aMap.getCameraPosition().target;
                latitude = target.latitude;
                longitude = target.longitude;
                // The picked point is the map centre, where the camera already is, so only the
                // marker needs updating.
                needMoveCamera = false;
                new Handler().post(new MapMarkerUpdater(this));
                break;
            case R.id.map_select_latlong_btn_clear:
                latitude = 0;
                longitude = 0;
                // clear() removes every overlay from the map, including the marker of the earlier
                // selection, while the camera stays where it is.
                aMap.clear();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "map选择位置");
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "map选择位置");
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
