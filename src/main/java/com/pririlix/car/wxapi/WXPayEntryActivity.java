package com.pririlix.car.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pririlix.car.utils.CM;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat hands back a payment's result. A paid one (errCode 0) is passed on to the deposit or
 * top-up screen as the local broadcast CM.WXPAY_SUCCESS, whose "result_str" the screens cut to the
 * text between "result{" and "}" and report to the server.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, CM.WX_APPID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0) {
            Intent intent = new Intent(CM.WXPAY_SUCCESS);
            intent.putExtra("result_str", "result{errCode=" + resp.errCode + ",type=" + resp.getType() + "}");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
