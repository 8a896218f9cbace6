/*
 * Shows the user's identity, licence and deposit status and sends each row to the screen that
 * completes it. onCreate binds the cached current user and registers a receiver for
 * CM.REFRESH_USER. onStart fetches the identity and licence statuses into that same User object
 * and re-caches it. onClick reads those statuses to pick a toast, the upload screen or nothing.
 * UploadPapersActivity broadcasts CM.REFRESH_USER after a successful upload, which makes the
 * receiver rebind the user.
 */
package com.pririlix.car.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.databinding.ActivityAuthCarBinding;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.usercenter.DepositActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;

import java.util.Map;

public class CarAuthActivity extends BaseActivity implements View.OnClickListener {

    private ActivityAuthCarBinding mBinding;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it also hears broadcasts while
     * another activity is in front.
     */
    private UpdateReceiver receiver = new UpdateReceiver();
    /**
     * Stays false until one status request succeeds; its negation is passed to sendTrueRequest, so
     * the first calls pass true and later ones false.
     */
    private boolean init;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser=App.getInstance(this).getCurrentUser();
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_auth_car);
        setupAppbar();
        mBinding.item0.setOnClickListener(this);
        mBinding.item1.setOnClickListener(this);
        mBinding.item2.setOnClickListener(this);
        mBinding.setUser(mUser);
        $(R.id.title_back).setOnClickListener(this);
        fillText(R.id.title,"资质认证");
        IntentFilter filter=new IntentFilter();
        filter.addAction(CM.REFRESH_USER);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //获取资质
        Map<String, String> map = DataHandler.getNewParams("/user/getcarstatus");
        map.put(CM.USER_ID, mUser.getUserId());
        map.put(CM.TOKEN, mUser.getToken());
        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if(DataHandler.success(json)){
                    JsonObject data = json.get(CM.Data).getAsJsonObject();
                    mUser.setIdStatus(data.get("idStatus").getAsInt());
                    mUser.setLicenseStatus(data.get("licenseStatus").getAsInt());
                    App.getInstance(CarAuthActivity.this).cacheUser();
                    init=true;
                }
            }
        },!init);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()){
            case R.id.item0:
                // Identity row: CM.AUTHING shows the "under review" toast, CM.AUTHED does nothing,
                // and any other status opens the upload screen in identity mode.
                if (mUser.getIdStatus() == CM.AUTHING){
                    ToastUtils.showShort(CarAuthActivity.this, "正在审核中");
                } else if (mUser.getIdStatus() != CM.AUTHED) {
                    bundle=new Bundle();
                    bundle.putBoolean("isID",true);
                    YUtils.startActivity(CarAuthActivity.this, UploadPapersActivity.class,bundle);
                }
                break;
            case R.id.item1:
                if (mUser.getLicenseStatus() == CM.AUTHING){
                    ToastUtils.showShort(CarAuthActivity.this, "正在审核中");
                } else if (mUser.getLicenseStatus() != CM.AUTHED) {
                    // No bundle is passed, so the isID extra falls back to false and
                    // UploadPapersActivity runs in licence mode.
                    YUtils.startActivity(CarAuthActivity.this, UploadPapersActivity.class);
                }
                break;
            case R.id.item2:
                // Acts only when the car deposit status equals CM.NO_PLEDGE; any other value
                // ignores the tap.
                if (mUser.getCarDepositStatus()==CM.NO_PLEDGE){
                    YUtils.startActivity(CarAuthActivity.this, DepositActivity.class);
                }
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    public class UpdateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent data) {
            // Rebinds from the App's current user rather than mUser, so it shows whatever the
            // sender cached.
            mBinding.setUser(App.getInstance(context).getCurrentUser());
        }
    }

}
