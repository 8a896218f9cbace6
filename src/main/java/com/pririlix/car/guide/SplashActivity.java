/*
 * Shows a splash screen while trying to get a location fix, then opens either the guide or the
 * login screen. onCreate reads the installed version code and the version code stored last time,
 * asks for location permission or starts AMap location, and starts a timer. A successful fix saves
 * coordinates and city on the current user and shortens the wait. The Handler message is the
 * single exit point, and the handled flag makes next run at most once.
 */
package com.pririlix.car.guide;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.login.LoginActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.PermissionUtil;
import com.pririlix.car.utils.YUtils;

public class SplashActivity extends AppCompatActivity {

    /**
     * These are preference keys for the version code stored when the guide was last opened and for
     * the guided flag.
     */
    private final String versionCode = "app_version_code";
    private final String hasGuided = "app_guided";
    private int preCode, curCode;
    private SharedPreferences sp;

    private String mac = "";
    private User user;
    /**
     * Set by the first handled timer message, so repeated fixes or a late timeout cannot open a
     * second screen.
     */
    private boolean handled;
    private long startTime;
    /**
     * Without a fix the splash lasts at most MaxDelay ms, and with one it lasts at least MinDelay
     * ms from startTiming.
     */
    private final long MaxDelay = 5000;
    private final long MinDelay = 1000;
    private AMapLocationClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_act);

        PackageManager pm = getPackageManager();
        user = App.getInstance(this).getCurrentUser();

        // Stays 0 if the package lookup fails; against the stored default of 0, the guided flag
        // alone then decides.
        curCode = 0;
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            curCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        preCode = sp.getInt(versionCode, 0);

        if (PermissionUtil.checkLocationPermission(this)) {
            locate();
        } else {
            // The answer arrives in onRequestPermissionsResult; timing starts either way, so
            // MaxDelay still caps the wait.
            PermissionUtil.requestPermission(this, PermissionUtil.locationPermission);
        }
        startTiming();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PermissionUtil.REQUEST_CODE) {
            // When PermissionUtil.partiallyGranted accepts the results, location starts; otherwise
            // endTiming leaves after the minimum delay without a fix.
            if (PermissionUtil.partiallyGranted(grantResults)) {
                locate();
            } else {
                //直接跳转
                endTiming();
            }
        }
    }

    private void next() {
        // Login opens only when the version is unchanged and the guided flag is true; otherwise
        // the guide opens and the current code is stored with the flag reset to false, so a new
        // version shows the guide again.
        if (curCode == preCode && sp.getBoolean(hasGuided, false)) {
            YUtils.startActivity(this, LoginActivity.class);
        } else {
            YUtils.startActivity(this, GuideActivity.class);
            sp.edit().putInt(versionCode, curCode).putBoolean(hasGuided, false).apply();
        }
        overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
        finish();
    }

    private void locate() {
        client = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Updates are continuous, not a single fix; every successful update calls endTiming, and
        // the handler stops the client before leaving.
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        option.setLocationCacheEnable(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        client.setLocationOption(option);
        client.setLocationListener(listener);
        client.startLocation();
    }

    private void startTiming() {
        startTime = SystemClock.elapsedRealtime();
        mHandler.sendEmptyMessageDelayed(1, MaxDelay);
    }

    private void endTiming() {
        mHandler.removeMessages(1);
        // Waits out the rest of MinDelay and replaces the MaxDelay timeout removed above: 300 ms
        // after startTime gives 700 ms, while after 1500 ms max clamps it to 0.
        long delay = Math.min(MinDelay, Math.max(0, MinDelay - SystemClock.elapsedRealtime() + startTime));
        mHandler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Created on the main thread, so the exit message and next() run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!handled) {
                handled = true;
                if (client != null) {
                    client.stopLocation();
                }
                next();
            }
        }
    };

    private AMapLocationListener listener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only fixes with error code 0 are used; failed updates leave the timer running toward
            // MaxDelay.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                User user = App.getInstance(SplashActivity.this).getCurrentUser();
                // Coordinates are stored as strings, and the same city goes to both city and
                // selected city before the user is cached.
                user.setLatitude(aMapLocation.getLatitude() + "");
                user.setLongitude(aMapLocation.getLongitude() + "");
                user.setCity(aMapLocation.getCity());
                user.setSelectCity(aMapLocation.getCity());
                App.getInstance(SplashActivity.this).cacheUser();
                endTiming();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (client != null) {
            client.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels the pending exit so next() cannot launch a screen after the user backs out.
        mHandler.removeMessages(1);
        if (client != null) {
            client.stopLocation();
        }
        super.onBackPressed();
    }
}
