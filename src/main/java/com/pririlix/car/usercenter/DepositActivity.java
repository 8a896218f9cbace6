/*
 * Takes the car deposit payment through Alipay or WeChat Pay and marks the current user's deposit
 * as paid. The pay button posts to /account/deposit with the payment method chosen in onClick.
 * Alipay is then given the returned order string on a worker thread, and its result comes back
 * through the handler h. WeChat Pay is given the returned request fields, and its result arrives
 * as a local broadcast to PayReceiver. Both paths report to /account/tradeAppPayResponse and end
 * in successCallback. The receiver is registered in onCreate and must be unregistered in
 * onDestroy.
 */
package com.pririlix.car.usercenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.PayResult;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class DepositActivity extends BaseActivity implements View.OnClickListener {

    private TextView deposit;
    private float depositAmount;

    /**
     * Read only by the payByWeChat toast; the amount actually charged comes from shared
     * preferences in payAmount.
     */
    int amount=1000;

    ImageView wechat_image;
    ImageView ali_image;

    /**
     * Sent as payType and picks the branch in payAmount; it starts at 0, so Alipay is used if the
     * user never taps a method row.
     */
    private int rechangeType = 0;//0支付宝1微信

    private PayReceiver payReceiver;
    /**
     * Written by payByWx from outTradeNo and read by paySuccess as memo, so a WeChat result is
     * only matched if payByWx ran earlier in this same activity instance.
     */
    private String tradeNo;//微信回调
    /**
     * Message code shared by the Alipay worker thread and the handler h.
     */
    private int MSG_ALIPAY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payReceiver = new PayReceiver();
        setContentView(R.layout.layout_desposit);
        // Only local broadcasts with the CM.WXPAY_SUCCESS action reach PayReceiver and so
        // paySuccess.
        IntentFilter intentFilter = new IntentFilter(CM.WXPAY_SUCCESS);
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, intentFilter);
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the broadcast manager keeps the
        // receiver, and through it this activity, after the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    private void initUI() {
        deposit = (TextView) $(R.id.recharge_amount);
        //init data
        SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        // Falls back to 1500, the amount payAmount charges, when no deposit amount has been stored.
        depositAmount=sp.getFloat(CM.DepositAmount,1500);
        deposit.setText(depositAmount + "元");
        $(R.id.title_back).setOnClickListener(this);
        fillText(R.id.title, "押金缴纳");
        $(R.id.pay_btn).setOnClickListener(this);
        wechat_image = (ImageView) $(R.id.wechat_image);
        ali_image = (ImageView) $(R.id.ali_image);
        $(R.id.ali_relative).setOnClickListener(this);
        $(R.id.wechat_relative).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.ali_relative:
                ali_image.setBackgroundResource(R.drawable.ic_checked);
                wechat_image.setBackgroundResource(R.drawable.ic_unchecked);
                rechangeType = 0;
                break;
            case R.id.wechat_relative:
                ali_image.setBackgroundResource(R.drawable.ic_unchecked);
                wechat_image.setBackgroundResource(R.drawable.ic_checked);
                rechangeType = 1;
                break;
            case R.id.pay_btn:
                payAmount();
                break;
        }
    }

    //拉起支付宝或微信支付
    private void payAmount() {
        User user = App.getInstance(this).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/account/deposit");
        SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        // Read again at tap time rather than taken from depositAmount, so the amount sent is
        // whatever is stored now, with the same 1500 default used for the label.
        float deposit = sp.getFloat(CM.DepositAmount, 1500);
        map.put("amount", "" + deposit);
        map.put("depositType", "1");
        map.put("payType", "" + this.rechangeType);
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        // Both branches send the same map; they differ only in how Data is read: a string for
        // Alipay, a JSON object for WeChat.
        switch (rechangeType) {
            case 0://ali
                DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {

                    @Override
                    public void handleMessage(JsonObject json) {
                        if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                            // The Data string is passed unchanged to the Alipay SDK as the order
                            // info.
                            String str = json.get(CM.Data).getAsString();
                            payByAli(str);
                        } else {
                            ToastUtils.showShort(DepositActivity.this, "充值失败，请重试");
                        }
                    }

                }, true);
                break;
            case 1://微信
                DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {

                    @Override
                    public void handleMessage(JsonObject json) {
                        if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                            payByWx(json.get(CM.Data).getAsJsonObject());
                        } else {
                            ToastUtils.showShort(DepositActivity.this, "充值失败，请重试");
                        }
                    }

                }, true);
                break;
        }
    }

    /**
     * 准备交易
     */
    private void payByAli(final String orderInfo) {
        // The Alipay call runs on a new thread, and its result map is posted to h. The toasts and
        // the follow-up request therefore run on the thread that built h, which is the main
        // thread, because h is created with the activity.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(DepositActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                h.obtainMessage(MSG_ALIPAY, result).sendToTarget();
            }
        };
        Thread td = new Thread(run);
        td.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler h = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_ALIPAY) {
                //noinspection unchecked
                PayResult result = new PayResult((Map<String, String>) msg.obj);

                String resultStatus = result.getResultStatus();
                // Only status 9000 is reported to the server. 6001 and 8000 show the cancel and
                // pending toasts, and any other status shows a failure toast, so nothing reaches
                // successCallback on those paths.
                if (TextUtils.equals("9000", resultStatus)) {
                    //将支付宝支付结果反馈给服务端
                    Map<String, String> mp = DataHandler.getNewParams("/account/tradeAppPayResponse");
                    // The whole Alipay result map is forwarded, and type 0 marks the Alipay path;
                    // paySuccess sends type 1 for WeChat.
                    mp.putAll((Map<String, String>) msg.obj);
                    mp.put("type", "0");
                    DataHandler.sendTrueRequest(mp, DepositActivity.this, successCallback, true);

                } else if (TextUtils.equals("6001", resultStatus)) {
                    ToastUtils.showShort(DepositActivity.this, "取消支付");
                } else if (TextUtils.equals("8000", resultStatus)) {
                    ToastUtils.showShort(DepositActivity.this, "支付结果确认中");

                } else {
                    ToastUtils.showShort(DepositActivity.this, "支付失败，请重新支付");
                }
            }

        }
    };
    /**
     * Shared by both payment paths. On a non-success code it does nothing and shows no toast. On
     * success it sets deposit status 1, persists the user with cacheUser and sends a REFRESH_USER
     * broadcast through the system rather than the local manager.
     */
    private VolleyRequest.CallResult successCallback = new VolleyRequest.CallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                User user = App.getInstance(DepositActivity.this).getCurrentUser();
                ToastUtils.showShort(DepositActivity.this, "充值成功");
                user.setCarDepositStatus(1);
                App.getInstance(DepositActivity.this).cacheUser();
                Intent intent=new Intent(CM.REFRESH_USER);
                sendBroadcast(intent);
                finish();
            }
        }
    };

    //微信
    public void payByWeChat() {
        // Only shows a toast using the amount field; no payment request is made here.
        ToastUtils.showShort(this, "微信充值" + amount + "元");
    }

    private void payByWx(JsonObject job) {
        // Checked before reading the JSON, so without a usable WeChat client no request is built
        // and tradeNo stays unchanged.
        if (!isWXAppInstalledAndSupported()) {
            ToastUtils.showShort(this, "请先安装微信客户端");
        } else {
            IWXAPI api;
            api = WXAPIFactory.createWXAPI(this, CM.WX_APPID);
            api.registerApp(CM.WX_APPID);
            PayReq payReq = new PayReq();
            payReq.appId = CM.WX_APPID;
            // Each key must be present, because JsonObject.get returns null for a missing member
            // and the following getAsString then throws NullPointerException.
            payReq.partnerId = job.get("partnerid").getAsString();
            payReq.prepayId = job.get("prepayid").getAsString();
            payReq.packageValue = job.get("package").getAsString();
            payReq.nonceStr = job.get("noncestr").getAsString();
            payReq.timeStamp = job.get("timestamp").getAsString();
            payReq.sign = job.get("sign").getAsString();
            // Saved before sendReq so that the broadcast handled later by paySuccess can send it
            // as memo.
            tradeNo = job.get("outTradeNo").getAsString();
            api.sendReq(payReq);
        }
    }

    /**
     * 判断微信版本是否支持微信支付
     */
    private boolean isWXAppInstalledAndSupported() {
        //微信支付注册
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, CM.WX_APPID);
        msgApi.registerApp(CM.WX_APPID);
        // Both must hold: a client that is installed but reports no payment API support is treated
        // as missing.
        return msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
    }

    /**
     * Non-static inner class, so it calls paySuccess on the activity that registered it.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接受WXPayEntryActivity发送的BroadCast，处理支付结果
            paySuccess(intent);
        }
    }

    public void paySuccess(Intent intent) {
        String result_str = intent.getStringExtra("result_str");
        // Drops the first seven characters and the last one; for a 10-character string this keeps
        // indexes 7 and 8. A string shorter than 8 characters throws, and a missing extra gives
        // null and throws NullPointerException.
        String result = result_str.substring(7, result_str.length() - 1);
        Map<String, String> mp = DataHandler.getNewParams("/account/tradeAppPayResponse");
        mp.put("memo", tradeNo);
        mp.put("result", result);
        // The WeChat report always sends resultStatus 0 and type 1, whatever the broadcast
        // contained beyond result_str.
        mp.put("resultStatus", "0");
        mp.put("type", "1");
        DataHandler.sendTrueRequest(mp, this, successCallback, false);
    }
}
