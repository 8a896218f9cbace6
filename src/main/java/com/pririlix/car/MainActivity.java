/*
 * Main screen. It binds the shared App user to the layout, hosts the map fragment in map_frame,
 * and opens the wallet, deposit or auth screens when a notice is tapped. On create it asks
 * /user/getcarstatus for the user's idStatus and licenseStatus, writes them onto the shared user
 * object and saves it. A receiver registered for CM.REFRESH_USER binds the user again and is
 * unregistered in onDestroy. onPause saves the user at most once a minute, and back presses go to
 * the map fragment first.
 */
package com.pririlix.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.pririlix.car.auth.CarAuthActivity;
import com.pririlix.car.bean.User;
import com.pririlix.car.databinding.ActivityMainBinding;
import com.pririlix.car.home.MapFragment;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.usercenter.DepositActivity;
import com.pririlix.car.usercenter.MyWalletActivity;
import com.pririlix.car.utils.ActivityUtils;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.PermissionUtil;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;

import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private MapFragment mapFragment;
    private DrawerLayout drawerLayout;
    private static int UPDATE_AVATAR = 711;
    private float new_version;
    private RelativeLayout relativeLayout;
    private UpdateReceiver receiver = new UpdateReceiver();
    /**
     * The receiver is an inner class so it can reach mBinding. Registration happens after mBinding
     * is set, so onReceive always has a binding.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            User user = App.getInstance(context).getCurrentUser();
            // Because App.setUser updates the cached object in place, this is normally the same
            // object as mUser.
            mBinding.setUser(user);
        }
    }

    private User mUser;
    private static int container = 1;
    private long lastSavedTime = 0;

    private ActivityMainBinding mBinding ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initStatus, which reads the id and token from mUser.
        mUser = App.getInstance(this).getCurrentUser();
        mBinding = DataBindingUtil.setContentView(this,R.layout.activity_main);
        mBinding.notice1.setOnClickListener(this);
        mBinding.notice2.setOnClickListener(this);
        mBinding.notice3.setOnClickListener(this);
        mBinding.notice4.setOnClickListener(this);
        mBinding.notice8.setOnClickListener(this);
        mBinding.back.setOnClickListener(this);

        initStatus();
        // Set up the map fragment
        mapFragment = (MapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_frame);
        // After a configuration change the fragment manager restores the fragment, so a new one is
        // added only when none is found. This prevents two maps from being stacked.
        if (mapFragment == null) {
            // Create the fragment
            mapFragment = MapFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), mapFragment, R.id.map_frame);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CM.REFRESH_USER);
        registerReceiver(receiver, filter);

    }

    private void initStatus() {
        Map<String, String> map = DataHandler.getNewParams("/user/getcarstatus");
        map.put(CM.USER_ID, mUser.getUserId());
        map.put(CM.TOKEN, mUser.getToken());
        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    JsonObject data = json.get(CM.Data).getAsJsonObject();
                    // JsonObject.get returns null for a missing key, so a reply that lacks either
                    // status field throws here.
                    mUser.setIdStatus(data.get("idStatus").getAsInt());
                    mUser.setLicenseStatus(data.get("licenseStatus").getAsInt());
                    // mUser is the App's own cached object, so saving the App user stores the
                    // statuses just set.
                    App.getInstance(MainActivity.this).cacheUser();
                }
            }
        }, false);
        // The binding is set at once, before the reply arrives. The reply then changes the fields
        // of this same object.
        mBinding.setUser(mUser);
    }

    @Override
    public void onClick(View v) {
        // notice2 and notice4 both open CarAuthActivity, while notice3 only shows a message that
        // the review is in progress.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.notice1:
                YUtils.startActivity(this,MyWalletActivity.class);
                break;
            case  R.id.notice8:
                YUtils.startActivity(this,DepositActivity.class);
                break;
            case R.id.notice3:
                ToastUtils.showShort(this,"正在审核中，请耐心等待");
                break;
            case R.id.notice2:
                YUtils.startActivity(this,CarAuthActivity.class);
                break;
            case R.id.notice4:
                YUtils.startActivity(this,CarAuthActivity.class);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All required permissions not been granted?
        if (requestCode == PermissionUtil.REQUEST_CODE && !PermissionUtil.partiallyGranted(grantResults)) {
            ToastUtils.showShort(this, "定位权限未打开");
        }
    }

    @Override
    public void onBackPressed() {
        // an open car sheet is collapsed first
        if (!mapFragment.onBackPressed()) {
            // Reached when the fragment did not use the back press, and then the activity is
            // finished as usual.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // container is static, so the count builds up across every instance of this activity.
        container++;
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // elapsedRealtime counts from boot and is not changed when the wall clock is adjusted. For
        // example, with lastSavedTime 100000, a pause at 130000 (30000 later) skips the save, and
        // a pause at 170000 saves and resets the mark.
        if (lastSavedTime == 0 || (SystemClock.elapsedRealtime() - lastSavedTime) > 60000) {
            lastSavedTime = SystemClock.elapsedRealtime();
            App.getInstance(this).cacheUser();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if(requestCode == UPDATE_AVATAR){
            }
        }
    }
}
