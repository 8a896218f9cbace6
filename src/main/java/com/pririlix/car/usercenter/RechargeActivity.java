/*
 * Lets the signed-in user top up the wallet with one of four preset amounts, paying through Alipay
 * or WeChat. The amounts come from a comma-separated preference; tapping an amount row stores it
 * in amount, and tapping a payment row sets rechangeType. payAmount asks the server to create the
 * order and hands the reply to the Alipay SDK on a worker thread or to the WeChat SDK. Alipay
 * results return through handler h, and WeChat success arrives as a local broadcast to
 * PayReceiver, which is registered from onCreate to onDestroy. Both paths report to the server and
 * share successCallback, which updates the cached balance and closes the screen.
 */
package com.pririlix.car.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.pririlix.car.ui.WebActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private int position;

    /**
     * 充值类型:阿里0 微信1 默认为阿里
     */
    private int rechangeType = 0;

    /**
     * The what code for the Alipay result message posted from the worker thread to h.
     */
    private int MSG_ALIPAY = 1;
    private PayReceiver payReceiver = new PayReceiver();

    /**
     * Filled by splitting the preference on commas; indices 0 to 3 feed the count_300, count_500,
     * count_800 and count_1000 rows in that order, e.g. "10,20,30,40" shows 40 on count_1000.
     */
    private String[] rechargeAmount;//充值金额选项

    private float amount;//充值金额

    TextView count_1000,count_800,count_500,count_300;
    ImageView wechat_image,ali_image;
    TextView user_phone;
    /**
     * Order number from the WeChat prepay data, kept so PayReceiver can send it as memo when the
     * payment broadcast arrives later.
     */
    private String tradeNo;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge);
        initUI();

        // Listens for the local broadcast named by CM.WXPAY_SUCCESS; the matching unregister in
        // onDestroy keeps the receiver from outliving the activity.
        IntentFilter intentFilter = new IntentFilter(CM.WXPAY_SUCCESS);
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }



    private TextView agreement;

    private TextView userPhone;

    private void initUI() {
        // Read before any view is filled, because the amount labels and the default amount below
        // index into rechargeAmount.
        String result = getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.recharge_amount, "");
        if(!TextUtils.isEmpty(result)){
            rechargeAmount = result.split(",");
        }
        $(R.id.title_back).setOnClickListener(this);
        agreement = (TextView) findViewById(R.id.tv_agreement);
        agreement.setOnClickListener(this);
        fillText(R.id.title, "钱包充值");
        wechat_image = (ImageView) $(R.id.wechat_image);
        ali_image = (ImageView) $(R.id.ali_image);
        count_1000 = (TextView) $(R.id.count_1000);
        count_1000.setText(rechargeAmount[3]);
        // Index 3 is preselected: its row is activated at the end of initUI and amount is set from
        // it, so paying without tapping an amount uses that value.
        amount = Float.parseFloat(rechargeAmount[3]);
        count_800 = (TextView) $(R.id.count_800);
        count_800.setText(rechargeAmount[2]);
        count_500 = (TextView) $(R.id.count_500);
        count_500.setText(rechargeAmount[1]);
        count_300 = (TextView) $(R.id.count_300);
        count_300.setText(rechargeAmount[0]);
        userPhone = (TextView) $(R.id.user_phone);
        userPhone.setText(App.getInstance(this).getCurrentUser().getMobile());//设置电话号码
        $(R.id.pay_btn).setOnClickListener(this);
        count_1000.setOnClickListener(this);
        count_800.setOnClickListener(this);
        count_500.setOnClickListener(this);
        count_300.setOnClickListener(this);
        $(R.id.ali_relative).setOnClickListener(this);
        $(R.id.wechat_relative).setOnClickListener(this);
        count_1000.setActivated(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra(CM.URL,
                        getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.Recharge_Protocol, ""));
                intent.putExtra(CM.TITLE, "玫阅充值协议");
                startActivity(intent);
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.ali_relative:
                // Only the check images and rechangeType change; the next pay tap reads
                // rechangeType to choose the payment path.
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
            case R.id.count_1000:
                // unActived clears all four rows first so only one amount row is activated, then
                // amount is parsed again from the same array slot its label came from.
                unActived();
                count_1000.setActivated(true);
                amount = Float.parseFloat(rechargeAmount[3]);
                break;
            case R.id.count_800:
                unActived();
                count_800.setActivated(true);
                amount = Float.parseFloat(rechargeAmount[2]);
                break;
            case R.id.count_500:
                unActived();
                count_500.setActivated(true);
                amount = Float.parseFloat(rechargeAmount[1]);
                break;
            case R.id.count_300:
                unActived();
                count_300.setActivated(true);
                amount = Float.parseFloat(rechargeAmount[0]);
                break;
            default:
                break;
        }
    }

    private void payAmount() {
        User user = App.getInstance(this).getCurrentUser();
        // Both payment types send the same parameters, with payType telling the server which kind
        // of order data to return; the reply is handled per type below.
        final Map<String, String> map = DataHandler.getNewParams("/account/recharge");
        map.put("amount", amount + "");
        map.put("payType", rechangeType + "");
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        switch (rechangeType) {
            case 0:
                DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                            // For Alipay, the data field is a string passed unchanged to PayTask.
                            String str = json.get(CM.Data).getAsString();
                            payByAli(str);
                        }else{
                            ToastUtils.showShort(RechargeActivity.this,"充值失败，请重试");
                        }
                    }
                }, true);
                break;
            case 1:
                DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                            // For WeChat, the data field is an object whose keys fill the PayReq.
                            payByWx(json.get(CM.Data).getAsJsonObject());
                        }else{
                            ToastUtils.showShort(RechargeActivity.this,"充值失败，请重试");
                        }
                    }
                }, true);
                break;
        }

    }

    private void payByWx(JsonObject job) {
        if (!isWXAppInstalledAndSupported()) {
            ToastUtils.showShort(this, "请先安装微信客户端");
        } else {
            IWXAPI api = WXAPIFactory.createWXAPI(this, CM.WX_APPID);
            api.registerApp(CM.WX_APPID);
            PayReq payReq = new PayReq();
            payReq.appId = CM.WX_APPID;
            payReq.partnerId = job.get("partnerid").getAsString();
            payReq.prepayId = job.get("prepayid").getAsString();
            payReq.packageValue = job.get("package").getAsString();
            payReq.nonceStr = job.get("noncestr").getAsString();
            payReq.timeStamp = job.get("timestamp").getAsString();
            payReq.sign = job.get("sign").getAsString();
            // tradeNo is saved before sendReq because the outcome arrives later through
            // PayReceiver, which sends it as memo.
            tradeNo = job.get("outTradeNo").getAsString();
            api.sendReq(payReq);
        }
    }

    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, CM.WX_APPID);
        msgApi.registerApp(CM.WX_APPID);
        // Both checks must pass: WeChat installed and its API supported.
        return msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
    }

    private void unActived() {
        count_1000.setActivated(false);
        count_800.setActivated(false);
        count_500.setActivated(false);
        count_300.setActivated(false);
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a new thread, and its
     * result map is posted to h to be handled on the main thread.
     */
    private void payByAli(final String str) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                final Map<String, String> result = alipay.payV2(str, true);
                h.obtainMessage(MSG_ALIPAY, result).sendToTarget();
            }
        };
        Thread td = new Thread(run);
        td.start();
    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the activity. Only
     * status 9000 reports to the server, forwarding the whole SDK result map plus type 0; the
     * other statuses show a toast.
     */
    private Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ALIPAY) {
                PayResult alipayResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = alipayResult.getResultStatus();
                if ("9000".equals(resultStatus)) {
                    Map<String, String> mp = DataHandler.getNewParams("/account/tradeAppPayResponse");
                    mp.putAll((Map<String, String>) msg.obj);
                    mp.put("type", "0");
                    DataHandler.sendTrueRequest(mp, RechargeActivity.this, successCallback,true);
                } else if ("6001".equals(resultStatus)) {
                    ToastUtils.showShort(RechargeActivity.this, "取消支付");
                } else if ("8000".equals(resultStatus)) {
                    ToastUtils.showShort(RechargeActivity.this, "支付结果确认中");
                } else {
                    // 其他值就可以判断为支付失败
                    ToastUtils.showShort(RechargeActivity.this, "支付失败，请重新支付");
                }
            }
        }
    };

    /**
     * Serves both payment paths. The balance is first raised locally by amount, then overwritten
     * by the server's data value when present; e.g. balance 50 and amount 100 give 150 unless data
     * is returned. The cached user is then saved, and REFRESH_USER goes out through the global
     * sendBroadcast rather than LocalBroadcastManager. A non-success code does nothing.
     */
    private VolleyRequest.CallResult successCallback = new VolleyRequest.CallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if(json.get(CM.Code).getAsInt() == CM.SUCCESS){
                User user = App.getInstance(RechargeActivity.this).getCurrentUser();
                user.setBalance(amount + user.getBalance());
                if (json.has(CM.Data)) {
                    user.setBalance(json.get(CM.Data).getAsDouble());
                }
                App.getInstance(RechargeActivity.this).cacheUser();
                ToastUtils.showShort(RechargeActivity.this,"充值成功");
                Intent intent = new Intent(CM.REFRESH_USER);
                sendBroadcast(intent);
                finish();
            }
        }
    };

    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result_str");
            // Drops the first seven characters and the last one, e.g. a 20-character extra keeps
            // characters 7 through 18.
            result = result.substring(7,result.length()-1);
            // Reports to the same endpoint as the Alipay path, but with resultStatus 0 and type 1,
            // the saved tradeNo as memo and the trimmed string as result.
            Map<String, String> mp = DataHandler.getNewParams("/account/tradeAppPayResponse");
            mp.put("memo", tradeNo);
            mp.put("result", result);
            mp.put("resultStatus", "0");
            mp.put("type", "1");
            DataHandler.sendTrueRequest(mp, RechargeActivity.this, successCallback,false);
        }
    }
}
