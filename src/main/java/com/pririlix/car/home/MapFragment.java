/*
 * Shows the user's position on an AMap map, loads nearby car stations from the server as markers,
 * and lets the user pick a station to see a walking route and its cars in an expandable bottom
 * sheet. The location client is created when the map activates mLocationSource, and each fix
 * updates mLocation, the position marker and the cached user. A fix flagged by updateCamera then
 * starts reqCarStation, directly or through getLatlon's geocode of the selected city. A station
 * tap flows through onCarMarkerClick, showWalkRoute and the route callback into showCarInfoView,
 * and collapsing the sheet in mCarSheetCallback undoes that selection. The two go buttons share
 * one gate: verification, then deposit, then balance.
 */
package com.pririlix.car.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.auth.CarAuthActivity;
import com.pririlix.car.bean.CarStation;
import com.pririlix.car.bean.User;
import com.pririlix.car.databinding.MapFragBinding;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.overlay.WalkRouteOverlay;
import com.pririlix.car.ui.AppbarFragment;
import com.pririlix.car.ui.ConfirmDialog;
import com.pririlix.car.ui.MessageDialog;
import com.pririlix.car.ui.OnBackListener;
import com.pririlix.car.usercenter.DepositActivity;
import com.pririlix.car.usercenter.RechargeActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.PermissionUtil;
import com.pririlix.car.utils.SensorEventHelper;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.zbar.lib.CaptureActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Besides click handling, the fragment receives compass angles through onAngleChanged and back
 * presses through onBackPressed, which it uses to collapse the car sheet.
 */
public class MapFragment extends AppbarFragment implements View.OnClickListener, SensorEventHelper.OnAngleChangedListener, OnBackListener {
    private static final String TAG = "MapFragment";
    /**
     * Zoom level used by every animateCamera call here, whether the target is the device position
     * or a geocoded city centre.
     */
    public static final int ZOOM = 12;//放大程度
    /**
     * Null until the first route is shown, because showCarInfoView is the only place that reads it
     * from the layout, so onBackPressed must check for null.
     */
    private ExpandableBehavior mCarViewBehavior;

    /**
     * The arguments bundle is empty, so the fragment takes no parameters.
     */
    public static MapFragment newInstance() {
        Bundle args = new Bundle();
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private MapFragBinding mBinding;
    private AMap mMap;
    private UiSettings mMapSetting;
    private MapView mMapView;
    private GeocodeSearch mGeocodeSearch;

    /**
     * Both the position marker and its accuracy circle are created together on the first
     * successful fix by setupLocationStyle and are only moved after that.
     */
    private Marker mMarker;
    private Circle mCircle;
    //为true时定位后移动镜头到定位点，并按定位位置请求车站
    private boolean updateCamera = false;
    //获取自己当前位置
    private LatLng mLocation = null;
    private User mUser;
    /**
     * Set by activate and cleared by deactivate; the location callback ignores every fix while it
     * is null, so it acts as the "map is active" gate.
     */
    private LocationSource.OnLocationChangedListener mChangerListener;
    // 声明AMapLocationClient类对象 异步获取定位结果
    private AMapLocationClient mLocationClient;
    // 声明AMapLocationClientOption对象 异步获取定位参数
    private AMapLocationClientOption mLocationOption;
    private float locateStart;

    private LayoutInflater mInflater;

    /**
     * Kept in the order the server returned the stations, which is the order the car list swipe
     * cycles through.
     */
    private List<Marker> mCarMarkers = new ArrayList<>();

    /**
     * Milliseconds for every button move and fade, both when the sheet opens and when it
     * collapses.
     */
    private final int TRANSITON_DURATION = 200;

    /**
     * Inverse of the animations in showCarInfoView; it is registered there, so it only runs after
     * a route has been shown at least once.
     */
    private BottomSheetBehavior.BottomSheetCallback mCarSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        /**
         * callback for changes in state of the bottom sheet.
         *
         * @param bottomSheet The bottom sheet view.
         * @param newState    The new state. This will be one of {@link BottomSheetBehavior#STATE_DRAGGING},
         *                    {@link BottomSheetBehavior#STATE_SETTLING}, {@link BottomSheetBehavior#STATE_EXPANDED},
         *                    {@link BottomSheetBehavior#STATE_COLLAPSED} or {@link BottomSheetBehavior#STATE_HIDDEN}.
         */
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Collapsing ends the selection: the marker gets its plain icon back, the walking
            // route is removed, and the buttons return to their earlier places.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {

                if (mSelectedCarMarker != null) {
                    setCarMarkerIcon(mSelectedCarMarker, false);
                    mSelectedCarMarker = null;
                    clearRouteToCar();
                }

                // Moves down by the short frame height, the same amount showCarInfoView moved it
                // up, so repeated open and collapse cycles put the button back where it began.
                ObjectAnimator.ofFloat(mBinding.bnLocate, "y", mBinding.bnLocate.getY(),
                        mBinding.bnLocate.getY() + mBinding.carInfoFrameShort.getHeight())
                        .setDuration(TRANSITON_DURATION)
                        .start();
                ObjectAnimator.ofFloat(mBinding.locateProgree, "y", mBinding.locateProgree.getY(),
                        mBinding.locateProgree.getY() + mBinding.carInfoFrameShort.getHeight())
                        .setDuration(TRANSITON_DURATION)
                        .start();
                // The go buttons were faded out and disabled while the sheet was open; both are
                // shown and enabled again here.
                ObjectAnimator.ofFloat(mBinding.bnGo, "alpha", 0F, 1F)
                        .setDuration(TRANSITON_DURATION)
                        .start();
                mBinding.bnGo.setEnabled(true);

                ObjectAnimator.ofFloat(mBinding.bnGo1, "alpha", 0F, 1F)
                        .setDuration(TRANSITON_DURATION)
                        .start();
                mBinding.bnGo1.setEnabled(true);
            }
        }

        /**
         * called when the bottom sheet is being dragged.
         *
         * @param bottomSheet The bottom sheet view.
         * @param slideOffset The new offset of this bottom sheet within [-1,1] range. Offset increases
         *                    as this bottom sheet is moving upward. From 0 to 1 the sheet is between collapsed and
         *                    expanded states and from -1 to 0 it is between hidden and collapsed states.
         */
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Starts at 0,0 and only changes when getLatlon geocodes a city; reqCarStation uses it
     * whenever updateCamera is false, and the locate_progree click reverse-geocodes it.
     */
    private LatLonPoint mCenterPoint = new LatLonPoint(0.0, 0.0);
    private double selectLatitude;
    private double selectLongititude;
    private String cityOnScreen;
    private String selectCity;
    private String currCity;
    private String adcode;
    /**
     * Result of the last walking route query; the marker click listener lets the selected marker
     * be tapped again to retry only while this is false.
     */
    private boolean mCarRouteQuerySuccess;
    private LatLng mSelectLocation = null;
    /**
     * Formats station distances with at most one decimal place, so 1.26 gives "1.3" and 2.0 gives
     * "2".
     */
    private DecimalFormat format = new DecimalFormat("###.#");
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is built before any user data is read, so the layout can bind the current
        // user straight away.
        mBinding = MapFragBinding.inflate(inflater, container, false);
        mInflater = getActivity().getLayoutInflater();
        mUser = App.getInstance(getContext()).getCurrentUser();
        mBinding.setUser(mUser);
        mMapView = mBinding.mapView;
        //判断本地缓存中是否有经纬度，如果有就启用，如果没有就执行下面高德定位
        if (!TextUtils.isEmpty(mUser.getLatitude()) && !TextUtils.isEmpty(mUser.getLongitude())) {
            double latitude = Double.parseDouble(mUser.getLatitude());
            double longitude = Double.parseDouble(mUser.getLongitude());
            mLocation = new LatLng(latitude, longitude);
            currCity = mUser.getCity();
        }
        // The MapView must get onCreate before getMap is called below.
        mMapView.onCreate(savedInstanceState); //必须要写

        // Setting the location source before enabling the location layer makes the map call
        // mLocationSource.activate, and that is where the location client is built and started.
        if (mMap == null) {
            mMap = mMapView.getMap();
            mMap.setLocationSource(mLocationSource);
            mMap.setOnCameraChangeListener(mCameraListener);
            //启用定位图层
            mMap.setMyLocationEnabled(true);
            //设置定位模式
            mMap.setMyLocationType(2);

            //获取地图设置对象
            mMapSetting = mMap.getUiSettings();
            //不显示缩放按钮
            mMapSetting.setZoomControlsEnabled(false);
            //不显示定位按钮
            mMapSetting.setMyLocationButtonEnabled(false);
            //设置logo位置
            mMapSetting.setLogoPosition(2);
        }


        // Only the locate_progree click uses this instance, for a reverse geocode of mCenterPoint.
        mGeocodeSearch = new GeocodeSearch(getContext());
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBinding.locateProgree.setOnClickListener(this);
        mBinding.bnLocate.setOnClickListener(this);
        mBinding.bnGo.setOnClickListener(this);
        mBinding.bnGo1.setOnClickListener(this);

        ViewGroup.LayoutParams lp = mBinding.carInfoFrame.getLayoutParams();
        mBinding.carInfoFrame.setLayoutParams(lp);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView has to receive each lifecycle call of its host fragment, which these
        // overrides pass on.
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
        // The client is nulled after destroying it, so a later activate builds a fresh one instead
        // of reusing a destroyed client.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locate_progree:
                // Reverse geocode within 200 metres of mCenterPoint, the last geocoded city
                // centre, not the device position.
                RegeocodeQuery query = new RegeocodeQuery(mCenterPoint, 200, "autonavi");
                mGeocodeSearch.getFromLocationAsyn(query);
                break;
            case R.id.bn_locate:
                // Set before reqCarStation so the station request uses currCity and the fresh
                // device position rather than mCenterPoint. With no position yet, the first fix
                // does both below, as updateCamera is set.
                updateCamera = true;
                if (PermissionUtil.checkLocationPermission(getActivity())) {
                    if (YUtils.openGpsIfNot(getActivity()) && mLocation != null) {
                        // Resetting the selected city to the located city means the next fix's
                        // city comparison in onLocationChanged matches. Because updateCamera stays
                        // true after this branch, the next fix requests stations and moves the
                        // camera again, then clears the flag.
                        mUser.setSelectCity(mUser.getCity());
                        reqCarStation();
                        //将定位图标移动到屏幕中心,并放大到12级
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLocation, ZOOM));
                    }
                } else {
                    // If the user grants the request, onRequestPermissionsResult starts location.
                    requestPermissions(PermissionUtil.locationPermission, PermissionUtil.REQUEST_CODE);
                }
                break;
            case R.id.bn_go:
                //如果 审核未通过 或者  审核未提交 提示去认证
                if (mUser.getLicenseStatus() != 1 || mUser.getIdStatus() != 1) {
                    ConfirmDialog.getInstance(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.positive:
                                    YUtils.startActivity(getActivity(), CarAuthActivity.class);
                                    break;
                            }
                        }
                    }).setMessage("您还没有成功完成资质认证，请先去认证").setNegativeString("取消").setPositiveString("去认证").show(getChildFragmentManager(), "");
                } else {

                    //判断押金是否缴纳
                    if (mUser.getCarDepositStatus() == CM.NO_PLEDGE) {
                        ConfirmDialog.getInstance(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.positive:
                                        YUtils.startActivity(getActivity(), DepositActivity.class);
                                        break;
                                }
                            }
                        }).setMessage("请先交纳押金...").setNegativeString("取消").setPositiveString("交纳押金").show(getChildFragmentManager(), "");

                    } else {  //如果账户余额不足有做一个提示和对应的操作


                        // Only a negative balance blocks; a balance of exactly zero still goes on
                        // to station selection.
                        if (mUser.getBalance() < 0) {

                            ConfirmDialog.getInstance(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.positive:
                                            YUtils.startActivity(getActivity(), RechargeActivity.class);
                                            break;
                                    }
                                }
                            }).setMessage("您的账户余额不足,请先进行充值").setNegativeString("取消").setPositiveString("充值余额").show(getChildFragmentManager(), "");
                        } else {

                            //选择车网点,选车继续.
                            if (PermissionUtil.checkLocationPermission(getActivity())) {
                                if (YUtils.openGpsIfNot(getActivity())) {

                                    //选中第一个有车的车网点
                                    for (Marker mCarMarker : mCarMarkers) {
                                        // Every marker in mCarMarkers had a CarStation attached in
                                        // showCarMarker, so this cast holds.
                                        CarStation station = (CarStation) mCarMarker.getObject();
                                        if (station.getCarNumber() > 0) {
                                            onCarMarkerClick(mCarMarker);
                                            break;
                                        }
                                    }

                                }
                            } else {
                                requestPermissions(PermissionUtil.locationPermission, PermissionUtil.REQUEST_CODE);
                            }
                        }
                    }
                }
                break;
            case R.id.bn_go1:
                // Same three-step gate as bn_go, but success opens the code scanner instead of
                // selecting a station.
                if (mUser.getLicenseStatus() != 1 || mUser.getIdStatus() != 1) {
                    ConfirmDialog.getInstance(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.positive:
                                    YUtils.startActivity(getActivity(), CarAuthActivity.class);
                                    break;
                            }
                        }
                    }).setMessage("您还没有成功完成资质认证，请先去认证").setNegativeString("取消").setPositiveString("去认证").show(getChildFragmentManager(), "");
                } else {

                    //判断押金是否缴纳
                    if (mUser.getCarDepositStatus() == CM.NO_PLEDGE) {
                        ConfirmDialog.getInstance(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.positive:
                                        YUtils.startActivity(getActivity(), DepositActivity.class);
                                        break;
                                }
                            }
                        }).setMessage("请先交纳押金...").setNegativeString("取消").setPositiveString("交纳押金").show(getChildFragmentManager(), "");

                    } else {  //如果账户余额不足有做一个提示和对应的操作

                        if (mUser.getBalance() < 0) {

                            ConfirmDialog.getInstance(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.positive:
                                            YUtils.startActivity(getActivity(), RechargeActivity.class);
                                            break;
                                    }
                                }
                            }).setMessage("您的账户余额不足,请先进行充值").setNegativeString("取消").setPositiveString("充值余额").show(getChildFragmentManager(), "");
                        } else {
                            //扫码
                            if (PermissionUtil.checkLocationPermission(getActivity())) {
                                if (YUtils.openGpsIfNot(getActivity())) {
                                    // Passes the fragment itself as the starting component, so
                                    // results can come back to this fragment's onActivityResult.
                                    YUtils.startActivity(this, CaptureActivity.class);
                                }
                            } else {
                                requestPermissions(PermissionUtil.locationPermission, PermissionUtil.REQUEST_CODE);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtil.REQUEST_CODE:
                // Any granted permission is enough to start location; only a full refusal shows
                // the toast.
                if (PermissionUtil.partiallyGranted(grantResults))
                    startLocation(false);
                else
                    ToastUtils.showShort(getContext(), "定位权限未打开");
                break;
        }
    }

    /**
     * A running client is stopped and restarted with its existing options; a client that is not
     * running gets options first. The once parameter does not change behaviour here.
     */
    private void startLocation(boolean once) {
        if (mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
        } else {
            setLocationOptions();
            mLocationClient.setLocationOption(mLocationOption);
        }
        mLocationClient.startLocation();
    }

    private void setLocationOptions() {
        // The options object is built once and reused: cached fixes are allowed, high-accuracy
        // mode is used without preferring GPS, and a fix arrives every 5000 ms, so
        // onLocationChanged runs about every five seconds.
        if (mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationCacheEnable(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setGpsFirst(false);
            mLocationOption.setWifiScan(true);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(5000);
            mLocationOption.setSensorEnable(true);
        }
    }

    private LocationSource mLocationSource = new LocationSource() {
        /**
         * 激活定位
         */
        @Override
        public void activate(OnLocationChangedListener listener) {
            // The listener is stored on every activation, but the client is only built the first
            // time, or again after deactivate or onDestroy has cleared it.
            mChangerListener = listener;
            if (mLocationClient == null) {
                //初始化定位
                mLocationClient = new AMapLocationClient(getContext());
                //设置定位回调监听
                mLocationClient.setLocationListener(mLocationListener);
                //启动定位
                if (PermissionUtil.checkLocationPermission(getActivity())) {
                    startLocation(false);
                } else {
                    // 申请定位权限
                    requestPermissions(PermissionUtil.locationPermission, PermissionUtil.REQUEST_CODE);
                }
                // Makes the first successful fix move the camera and load stations for the located
                // or selected city.
                updateCamera = true;

            }
        }

        @Override
        public void deactivate() {
            mChangerListener = null;
            // Stop, destroy and null together, so the next activate starts from a new client.
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
                mLocationClient = null;
            }
        }
    };
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        /**
         * 定义接口AMapLocationListener的onLocationChanged(AMapLocation amapLocation)方法
         * 异步获得定位信息
         * @param aMapLocation AMapLocation对象 定位对象
         */
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            // Fixes are dropped while the map is inactive or when the SDK reports a nonzero error
            // code.
            if (mChangerListener != null && aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    currCity = aMapLocation.getCity();
                    // When the fix has no city name the province name is used instead, so currCity
                    // is usable for both the options request and the station request.
                    if (TextUtils.isEmpty(currCity)) {
                        currCity = aMapLocation.getProvince();
                    }
                    // getNetData adds one to App.isFirst only after a successful response, so a
                    // failed request is tried again on the next fix.
                    if (App.isFirst == 0) {
                        getNetData(currCity);
                    }
                    mLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // Must run before the two lines below, because the marker and circle only
                    // exist after the first call.
                    setupLocationStyle();
                    mCircle.setCenter(mLocation);
                    mMarker.setPosition(mLocation);

                    // Saves the city and coordinates on the cached user, which onCreateView reads
                    // to restore mLocation on the next launch.
                    User user = App.getInstance(getContext()).getCurrentUser();
                    user.setCity(currCity);
                    user.setLatitude(mLocation.latitude + "");
                    user.setLongitude(mLocation.longitude + "");
                    App.getInstance(getContext()).cacheUser();

                    if (updateCamera) {
                        // Same city: stations are loaded around the device with currCity.
                        // Different city: the selected city is geocoded, and its centre is used
                        // for both the camera and the station request.
                        if (currCity.equals(mUser.getSelectCity())) {
                            reqCarStation();
                            //将定位图标移动到屏幕中心,并放大到12级
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLocation, ZOOM));
                        } else {
                            // Cleared before getLatlon, so the reqCarStation call in the geocode
                            // callback sends the selected city and mCenterPoint instead of the
                            // device position.
                            updateCamera = false;
                            getLatlon(mUser.getSelectCity());

                        }
                        updateCamera = false;
                    }
                }
            }
        }
    };

    /**
     * Last angle from the sensor helper; it is only applied on the next camera change, not when it
     * arrives.
     */
    private float sensorAngle;
    private AMap.OnCameraChangeListener mCameraListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // The position marker's rotation is the map bearing plus the last sensor angle,
            // wrapped with %. For example, 300 + 90 = 390 becomes 30. Java's float % keeps the
            // sign, so a negative sum stays negative. Before the first fix there is no marker yet.
            float fromAngle = cameraPosition.bearing;
            float toAngle = fromAngle + sensorAngle;
            toAngle %= 360;
            if (mMarker != null) mMarker.setRotateAngle(toAngle);
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
        }
    };

    /**
     * Runs on every fix but only builds anything once, because mMarker stays non-null afterwards.
     */
    private void setupLocationStyle() {
        if (mMarker == null) {
            //设置定位图标
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(mLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
            mMarker = mMap.addMarker(markerOptions);
            // Centres the anchor so the icon rotates about its middle when onCameraChange sets the
            // angle.
            mMarker.setAnchor(0.5f, 0.5f);

            //设置圆形的填充色
            int fillColor = Color.argb(0x33, 0x27, 0x4b, 0x9f);
            mCircle = mMap.addCircle(new CircleOptions()
                    .center(mLocation)
                    .radius(100)
                    .fillColor(fillColor)
                    .strokeWidth(0));
        }
    }

    private void reqCarStation() {

        // Asks for stations within a distance of 3000 around one point. With updateCamera true the
        // point is the device position and the city is currCity; otherwise it is mCenterPoint with
        // the selected city, and that point is 0,0 until getLatlon has run once.
        Map<String, String> mp = DataHandler.getNewParams("/home/getcarsites");
        mp.put("distance", "3000");
        //传经纬度到后台
        mp.put("city", updateCamera ? currCity : mUser.getSelectCity());
        // locationX carries the longitude and locationY the latitude, matching how showCarMarker
        // reads location_x and location_y back.
        mp.put("locationX", updateCamera ? mLocation.longitude + "" : mCenterPoint.getLongitude() + "");
        mp.put("locationY", updateCamera ? mLocation.latitude + "" : mCenterPoint.getLatitude() + "");
        mp.put(CM.USER_ID, mUser.getUserId());
        mp.put(CM.TOKEN, mUser.getToken());
        DataHandler.sendSilenceRequest(mp, getContext(), new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                // Responses without success are ignored, so the markers from the last load stay on
                // the map.
                if (DataHandler.success(json)) {
                    List<CarStation> list = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<CarStation>>() {
                    }.getType());
                    // An empty list too: showCarMarker clears the old markers and says so.
                    showCarMarker(list);
                }
            }
        });
    }

    private void showCarMarker(List<CarStation> list) {
        // Old markers and any route are removed before new ones are added, so a reload never
        // leaves stale stations or a route to a station that is gone.
        clearCarMarcker();
        clearRouteToCar();
        if (mCarMarkers == null) mCarMarkers = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (CarStation item : list) {
            // LatLng takes latitude first, so location_y is passed as the latitude and location_x
            // as the longitude.
            LatLng latLng = new LatLng(item.getLocation_y(), item.getLocation_x());
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .title("1")
                    .snippet("" + item.getCarNumber());
            Marker marker = mMap.addMarker(options);
            setCarMarkerIcon(marker, false);
            marker.setObject(item);
            mCarMarkers.add(marker);
            builder.include(latLng);
        }
        // Markers are added before this check, so the dialog only appears when the server returned
        // no stations at all.
        if (list.isEmpty()) {
            MessageDialog.newInstance(getString(R.string.no_car_station))
                    .show(getChildFragmentManager(), "");
        }

        // Set again on each load; the map keeps a single listener, so this replaces the previous
        // one.
        mMap.setOnMarkerClickListener(mMarkerClicker);
    }

    private void clearCarMarcker() {
        // Clearing the selection first keeps setCarMarkerIcon from redrawing a marker that is
        // about to be removed.
        if (mCarMarkers != null) {
            mSelectedCarMarker = null;
            // The iterator removes each marker from the map and then from the list, which a
            // for-each loop could not do without a concurrent modification error.
            ListIterator<Marker> markers = mCarMarkers.listIterator();
            while (markers.hasNext()) {
                markers.next().remove();
                markers.remove();
            }
        }
    }

    private AMap.OnMarkerClickListener mMarkerClicker = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // A tap on the already selected marker is ignored unless its last route query failed,
            // so tapping it again retries the route. Markers without a CarStation, such as the
            // position marker, are skipped.
            if (!marker.equals(mSelectedCarMarker) || !mCarRouteQuerySuccess) {
                if (marker.getObject() instanceof CarStation) {
                    onCarMarkerClick(marker);
                }
            }
            // Returning true consumes every marker tap, so the map does not run its own default
            // marker handling.
            return true;
        }
    };

    private CarListFragment.CarListSlipListener mCarlistSliper = new CarListFragment.CarListSlipListener() {
        @Override
        public void onCarListSlip(int direction) {

            // Cycles through the stations in list order and wraps at both ends. With 4 markers and
            // index 3 selected, a positive direction gives (4 + 4) % 4 = 0; with index 0 and a
            // negative direction, (-1 + 4) % 4 = 3. When the selected marker is not in the list,
            // indexOf gives -1 and Math.max starts from 0.
            if (mCarMarkers.size() > 1 && mSelectedCarMarker != null) {
                int idx = Math.max(mCarMarkers.indexOf(mSelectedCarMarker), 0);
                idx += (direction > 0 ? 1 : -1);
                idx = (idx + mCarMarkers.size()) % mCarMarkers.size();
                mMarkerClicker.onMarkerClick(mCarMarkers.get(idx));
            }
        }
    };

    /**
     * The walking route drawn on the map now, or null when none is drawn; clearRouteToCar and
     * collapsing the sheet reset it.
     */
    private WalkRouteOverlay mRouteOverlay;
    private RouteSearch.OnRouteSearchListener mRouteListener = new RouteSearch.OnRouteSearchListener() {
        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
            // The map may be gone by the time the route arrives.
            if (getContext() == null) return;
            // Stored so the marker click listener knows whether the selected station's route still
            // needs to be fetched.
            mCarRouteQuerySuccess = rCode == 1000;
            if (mCarRouteQuerySuccess) {
                if (result != null && result.getPaths() != null && !result.getPaths().isEmpty()) {
                    // Only the first suggested path is drawn.
                    WalkPath walkPath = result.getPaths().get(0);
                    mRouteOverlay = new WalkRouteOverlay(getContext(), mMap, walkPath, result.getStartPos(), result.getTargetPos());
                    mRouteOverlay.removeFromMap();
                    mRouteOverlay.addToMap();
                    mRouteOverlay.zoomToSpan();
                    // The sheet only opens after a route has been drawn, so a failed route leaves
                    // the sheet and buttons as they were.
                    showCarInfoView();
                } else {
                    ToastUtils.showShort(getContext(), "没有到该车场的可用路径");
                }
            } else if (DataHandler.isNetworkConnected(getContext())) {
                ToastUtils.showShort(getContext(), "没有到该车场的可用路径");
            }
        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
        }
    };
    /**
     * Built on first use in showWalkRoute, where its result listener is attached too.
     */
    private RouteSearch mRouteSearch;
    private Marker mSelectedCarMarker;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the request and result codes of any returned activity, including the scanner
        // started by bn_go1.
        ToastUtils.showShort(getContext(), "code " + requestCode + "  " + resultCode);
    }

    private void showCarInfoView() {
        // The behaviour is read from the frame's layout params and cast to ExpandableBehavior, so
        // the layout must attach that behaviour to carInfoFrame.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mBinding.carInfoFrame.getLayoutParams();
        mCarViewBehavior = (ExpandableBehavior) lp.getBehavior();

        // The buttons only move when the sheet is not already expanded, so picking another station
        // while it is open does not shift them a second time.
        if (mCarViewBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            ObjectAnimator.ofFloat(mBinding.bnLocate, "y", mBinding.bnLocate.getY(),
                    mBinding.bnLocate.getY() - mBinding.carInfoFrameShort.getHeight())
                    .setDuration(TRANSITON_DURATION)
                    .start();
            ObjectAnimator.ofFloat(mBinding.locateProgree, "y", mBinding.locateProgree.getY(),
                    mBinding.locateProgree.getY() - mBinding.carInfoFrameShort.getHeight())
                    .setDuration(TRANSITON_DURATION)
                    .start();
            ObjectAnimator.ofFloat(mBinding.bnGo, "alpha", 1F, 0F)
                    .setDuration(TRANSITON_DURATION)
                    .start();
            ObjectAnimator.ofFloat(mBinding.bnGo1, "alpha", 1F, 0F)
                    .setDuration(TRANSITON_DURATION)
                    .start();
            mBinding.bnGo.setEnabled(false);
            mBinding.bnGo1.setEnabled(false);
        }
        // Registering the collapse callback here ties the reset of buttons and selection to the
        // sheet this method opened.
        mCarViewBehavior.setSheetCallback(mCarSheetCallback);
        mCarViewBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void onCarMarkerClick(Marker marker) {
        // Clearing the route first removes the previous station's path while the new query is
        // pending.
        clearRouteToCar();

        CarStation station = (CarStation) marker.getObject();
        mBinding.carLocation.setText(station.getSiteName());
        // Shows the formatted distance followed by the address, for example 1.26 gives "1.3公里 | "
        // and then the address.
        mBinding.carDistance.setText(format.format(station.getDistance()) + "公里 | " + station.getAddress());
        // The child fragment in R.id.car_list loads this station's cars and reports swipes back
        // through mCarlistSliper.
        CarListFragment cf = (CarListFragment) getChildFragmentManager().findFragmentById(R.id.car_list);
        cf.setCarlistSlipListener(mCarlistSliper);
        cf.reqCarInfo(station);

        if (mRouteOverlay != null) {
            mRouteOverlay.removeFromMap();
        }

        // The old selection is redrawn plain before the new one is highlighted; when nothing was
        // selected, setCarMarkerIcon ignores the null.
        setCarMarkerIcon(mSelectedCarMarker, false);
        setCarMarkerIcon(marker, true);
        mSelectedCarMarker = marker;

        showWalkRoute();
    }

    private void showWalkRoute() {
        if (mRouteSearch == null) {
            mRouteSearch = new RouteSearch(getContext());
            mRouteSearch.setRouteSearchListener(mRouteListener);
        }

        // The route always starts at mLocation, the device position or its cached value, and ends
        // at the selected marker; the result comes back to mRouteListener.
        LatLng latLng = mSelectedCarMarker.getPosition();
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mLocation.latitude, mLocation.longitude),
                new LatLonPoint(latLng.latitude, latLng.longitude));
        RouteSearch.WalkRouteQuery mWalkQuery = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        mRouteSearch.calculateWalkRouteAsyn(mWalkQuery);
    }

    private void setCarMarkerIcon(Marker marker, boolean selected) {
        // The null check lets callers pass mSelectedCarMarker before anything has been selected.
        if (marker != null) {

            // Stations with no cars always use the empty layout and never show a selected state;
            // the others set activated from the selected flag.
            if (marker.getSnippet().equals("0")) {
                View v = mInflater.inflate(R.layout.car_station_marker_empty, null);
                TextView mCarIconView = (TextView) v.findViewById(R.id.car_info1);
                mCarIconView.setText("0");
                marker.setIcon(BitmapDescriptorFactory.fromView(mCarIconView));
            } else {
                View v = mInflater.inflate(R.layout.car_station_marker, null);
                TextView mCarIconView = (TextView) v.findViewById(R.id.car_info);
                mCarIconView.setText(marker.getSnippet());
                mCarIconView.setActivated(selected);

                // The icon is rendered from the TextView alone, inflated without a parent.
                marker.setIcon(BitmapDescriptorFactory.fromView(mCarIconView));
            }
        }
    }

    private void clearRouteToCar() {
        if (mRouteOverlay != null) {
            mRouteOverlay.removeFromMap();
            mRouteOverlay = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        // Returns true only when it collapsed the sheet itself, so the host handles back normally
        // otherwise. The collapse also fires mCarSheetCallback, which clears the selection and the
        // route.
        if (mCarViewBehavior != null && mCarViewBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            mCarViewBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onAngleChanged(float angle) {
        sensorAngle = angle;
    }

    /**
     * Fetches the deposit and insurance amounts for the city and saves both in shared preferences.
     * The synchronous commit finishes before App.isFirst is raised, which stops onLocationChanged
     * from asking again.
     */
    public void getNetData(String currCity) {
        Map<String, String> map = DataHandler.getNewParams("/home/cityOptions");
        map.put("city", currCity);
        DataHandler.sendSilenceRequest(map, getActivity(), new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {

                int code = json.get(CM.Code).getAsInt();

                if (code == CM.SUCCESS) {
                    JsonObject datas = json.get(CM.Data).getAsJsonObject();
                    float AmountDeposit = datas.get("depositAmount").getAsFloat();  //押金
                    float insurance = datas.get("insurance").getAsFloat();  //保险
                    SharedPreferences sp = getContext().getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
                    sp.edit().putFloat(CM.DepositAmount, AmountDeposit).putFloat(CM.insurance, insurance).commit();
                    App.isFirst =App.isFirst +1;
                }
            }
        });
    }

    /**
     * Geocodes the selected city by name with a new GeocodeSearch for each call. On success it
     * stores the first match's coordinates and adcode, moves mCenterPoint there, moves the camera,
     * and requests stations around that point. A failed result code is silent, and an empty result
     * list shows a toast.
     */
    private void getLatlon(String cityName) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(getContext());
        //设置监听
        geocodeSearch.setOnGeocodeSearchListener
                (new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult
                                                            regeocodeResult, int rCode) {
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                        if (rCode == 1000) {
                            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                                    geocodeResult.getGeocodeAddressList().size() > 0) {
                                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                                selectLatitude = address.getLatLonPoint().getLatitude();//纬
                                selectLongititude = address.getLatLonPoint().getLongitude();//经。
                                adcode = address.getAdcode();
                                mCenterPoint.setLatitude(selectLatitude);
                                mCenterPoint.setLongitude(selectLongititude);
                                mSelectLocation = new LatLng(selectLatitude, selectLongititude);
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mSelectLocation, ZOOM));
                                reqCarStation();
                            } else {
                                ToastUtils.showShort(getContext(), "地址名出错");
                            }
                        }
                    }
                });
        //传名字
        GeocodeQuery query = new GeocodeQuery(cityName.trim(), "29");
        geocodeSearch.getFromLocationNameAsyn(query);
    }
}
