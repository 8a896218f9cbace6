/*
 * Lets the user pick a car return station on a map and hands the chosen station back to the
 * calling screen. onCreate sets up the map and a location client, then starts location or asks for
 * coarse location permission. The first successful fix stores the city and the user's coordinates,
 * then requests stations around that point, places the user's own marker and moves the camera
 * there. After that fix, location stops. Stations with free spaces get markers that carry their
 * CarStation, and tapping one returns it with the city via RESULT_OK and finishes.
 */
package com.pririlix.car.sharingcar;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.CarStation;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.MessageDialog;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.PermissionUtil;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.tencent.open.utils.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ChooseCarPark extends BaseActivity implements View.OnClickListener {
    /**
     * Last station list parsed from a successful server response; replaced on each response.
     */
    private ArrayList<CarStation> list;
    /**
     * Stays null until the first successful fix; setupLocationStyle reads it to place the
     * own-position marker.
     */
    private LatLng mLocation = null;
    private LocationSource.OnLocationChangedListener mChangerListener;
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient;
    private AMap mMap;
    /**
     * The user's own position marker: created once, then only moved. It has no object attached, so
     * the marker click listener ignores it.
     */
    private Marker mMarker;
    private UiSettings mMapSetting;
    private MapView mMapView;
    private LayoutInflater mInflater;
    /**
     * Markers for stations with free spaces, rebuilt on each showCarMarker call; clearColor walks
     * it to reset icons.
     */
    private List<Marker> mCarMarkers = new ArrayList<>();
    private User mUser;
    /**
     * City of the last fix, or the province when the city is empty; sent with the station request
     * and returned with the chosen station.
     */
    private String cruCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecarpark);
        mInflater = LayoutInflater.from(this);
        mUser = App.getInstance(this).getCurrentUser();
        mMapView = (MapView) $(R.id.map_view);
        // The MapView gets the activity lifecycle forwarded here and in onResume, onPause,
        // onDestroy and onSaveInstanceState, and is created before getMap is called.
        mMapView.onCreate(savedInstanceState);
        /**
         * 设置地图显示事件
         */
        if (mMap == null) {
            mMap = mMapView.getMap();
            mMap.setMyLocationEnabled(true);
            mMap.setMyLocationType(2);
            mMapSetting = mMap.getUiSettings();
            mMapSetting.setZoomControlsEnabled(false);
            mMapSetting.setMyLocationButtonEnabled(false);
            mMapSetting.setLogoPosition(2);
        }
        /**
         * 定位方式默认高精度 可设为低功耗定位
         */
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        // The listener is attached before any startLocation call, so the first fix is never
        // missed.
        mlocationClient.setLocationListener(mLocationListener);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setGpsFirst(false);
        mLocationOption.setWifiScan(true);
        mLocationOption.setLocationCacheEnable(true);
        // Fixes come every 5000 ms, but the listener stops the client after the first fix with
        // error code 0, so repeats happen only while fixes fail.
        mLocationOption.setInterval(5000);
        mlocationClient.setLocationOption(mLocationOption);
        //定位开关
        if (PermissionUtil.checkLocationPermission(this)) {
            mlocationClient.startLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionUtil.REQUEST_CODE);
        }
        $(R.id.title_back).setOnClickListener(this);
        fillText(R.id.title, "选择还车点");
        $(R.id.search_car).setOnClickListener(this);
    }

    /**
     * 定位监听
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amap) {
            if (amap != null) {
                // A non-zero error code is ignored, and the client keeps polling at the set
                // interval.
                if (amap.getErrorCode() == 0) {
                    cruCity = amap.getCity();
                    if (TextUtils.isEmpty(cruCity)) cruCity = amap.getProvince();
                    // Stored as strings on the user because reqCarStation reads the coordinates
                    // back from there.
                    mUser.setLatitude(amap.getLatitude() + "");
                    mUser.setLongitude(amap.getLongitude() + "");
                    mLocation = new LatLng(amap.getLatitude(), amap.getLongitude());
                    // The request is asynchronous, so markers appear later, after the camera and
                    // own marker below are set.
                    reqCarStation();
                    // This must run before mMarker.setPosition below, because it creates mMarker
                    // on the first fix.
                    setupLocationStyle();
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amap.getLatitude(),
                            amap.getLongitude()), 12));
                    mMarker.setPosition(mLocation);
                    mlocationClient.stopLocation();
                }
            }
        }
    };

    /**
     * 保存当前数据。
     *
     * @param outState 数据。
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The client is stopped before being destroyed so no further fixes reach the listener.
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            // Location starts only when the helper accepts the grant results; otherwise a toast is
            // the only outcome and no stations are loaded.
            if (PermissionUtil.partiallyGranted(grantResults)) {
                mlocationClient.startLocation();
            } else {
                ToastUtils.showShort(Global.getContext(), "定位权限未打开");
            }
        }
    }

    //请求停车点
    private void reqCarStation() {
        // Stations within distance 2000 of the fix are asked for. locationX is longitude and
        // locationY is latitude: a fix at 31.2, 121.4 sends locationX "121.4" and locationY
        // "31.2".
        Map<String, String> mp = DataHandler.getNewParams("/home/getcarsites");
        mp.put("distance", "2000");
        mp.put("city", cruCity);
        mp.put("locationX", mUser.getLongitude());
        mp.put("locationY", mUser.getLatitude());
        mp.put(CM.USER_ID, mUser.getUserId());
        mp.put(CM.TOKEN, mUser.getToken());
        DataHandler.sendSilenceRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                // Only successful responses are handled; anything else leaves the map as it was.
                if (DataHandler.success(json)) {
                    list = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<CarStation>>() {
                    }.getType());
                    // An empty list shows a dialog and leaves existing markers untouched.
                    if (list.isEmpty()) {
                        MessageDialog.newInstance(getString(R.string.no_car_station)).show(getSupportFragmentManager(), "");
                    } else showCarMarker(list);
                }
            }
        });
    }

    /**
     * 显示停车站
     */
    private void showCarMarker(List<CarStation> list) {
        /**
         * Remove old carMarkers
         */
        clearCarMarcker();

        if (mCarMarkers == null) {
            mCarMarkers = new ArrayList<>();
        }
        Marker carMarker;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (CarStation car : list) {
            // Free spaces are parkingNumber minus carNumber. With 10 spaces and 7 cars the snippet
            // is "3"; a full station with 5 and 5 gets no marker.
            if (car.getParkingNumber() - car.getCarNumber() > 0) {
                LatLng latLng = new LatLng(car.getLocation_y(), car.getLocation_x());
                carMarker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title("1")
                        .snippet("" + (car.getParkingNumber() - car.getCarNumber())));
                setCarMarkerIcon(carMarker, false);
                // The station is attached so the click listener can cast it back; this is what
                // separates station markers from the own marker.
                carMarker.setObject(car);

                mCarMarkers.add(carMarker);
                builder.include(latLng);
            }
        }
        if (list.isEmpty()) {
            MessageDialog.newInstance(getString(R.string.no_car_station)).show(getSupportFragmentManager(), "");
        }
        // The click listener is set again on each call, after the markers exist.
        mMap.setOnMarkerClickListener(mMarkerClicker);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only shows the request and result codes in a toast; no result data is used.
        ToastUtils.showShort(this, "code " + requestCode + "  " + resultCode);
    }

    /**
     * 清除停车标记
     */
    private void clearCarMarcker() {
        // Each marker is removed from the map and then from the list through the iterator, which
        // avoids a ConcurrentModificationException while emptying the list.
        if (mCarMarkers != null) {
            ListIterator<Marker> listIterator = mCarMarkers.listIterator();
            while (listIterator.hasNext()) {
                listIterator.next().remove();
                listIterator.remove();
            }
        }
    }

    /**
     * 停车站标记点击监听
     */
    private AMap.OnMarkerClickListener mMarkerClicker = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            CarStation station = (CarStation) marker.getObject();
            // The user's own position marker carries no station, so a tap on it chooses nothing.
            if (station == null) return true;
            // All icons are reset first, so only the tapped marker is drawn as selected.
            clearColor();
            setCarMarkerIcon(marker, true);
            Intent intent = new Intent();
            Bundle b = new Bundle();
            // The caller reads the keys "station" and "city"; the station goes in as a Parcelable.
            b.putParcelable("station", station);
            b.putString("city", cruCity);
            intent.putExtras(b);
            setResult(RESULT_OK, intent);
            finish();
            // Returning true consumes the tap, so the map's default marker handling is skipped.
            return true;
        }
    };

    /*
        设置车站图片
         */
    private void setCarMarkerIcon(Marker marker, boolean selected) {
        if (marker != null) {
            CarStation station = (CarStation) marker.getObject();
            // A fresh view is inflated on each call. Its text is the free-space count from the
            // snippet, and its activated state marks selection before it is turned into the marker
            // bitmap.
            TextView mCarIconView = (TextView) mInflater.inflate(R.layout.car_station_marker, null).findViewById(R.id.car_info);
            mCarIconView.setText(marker.getSnippet());
            mCarIconView.setActivated(selected);
            marker.setIcon(BitmapDescriptorFactory.fromView(mCarIconView));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_car:
                // Finishing without setResult means the caller gets RESULT_CANCELED on this path.
                YUtils.startActivity(this, SearchStationActivity.class);
                finish();
                break;
        }
    }

    private void clearColor() {
        for (Marker car : mCarMarkers) {
            setCarMarkerIcon(car, false);
        }
    }

    /**
     * 设置定位标记样式
     */
    private void setupLocationStyle() {
        // Only the first call creates the marker; later positions come from setPosition in the
        // location listener.
        if (mMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(mLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gps_mark));
            mMarker = mMap.addMarker(markerOptions);
            // The anchor fractions set which point of the icon sits on the location: horizontally
            // centred, and a little below its vertical middle.
            mMarker.setAnchor(0.5f, 0.62f);
        }
    }
}
