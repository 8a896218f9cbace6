/*
 * Shows a reserved car before pickup and moves the reservation on to either pickup or
 * cancellation. onCreate reads the allowed waiting time and the order start time, then runs a
 * countdown in the title bar. When the countdown ends, a dialog that the back key cannot dismiss
 * clears the order locally and returns to the home screen. onResume fills the price, car, site and
 * insurance rows, either from the cached order detail or, when the stored capture flag is 1, from
 * a server request. Cancel, pickup and find-car each send a server request; the cancel and pickup
 * replies update the shared User and the app cache before the screen closes.
 */
package com.pririlix.car.sharingcar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.OrderDetail;
import com.pririlix.car.bean.User;
import com.pririlix.car.bluetooth.BlueToothActivity;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.ConfirmDialog;
import com.pririlix.car.ui.WebActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.MPermissionsActivity;
import com.pririlix.car.utils.PermissionUtil;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.NormalItemView;

import java.util.Map;

/**
 * 接车页面
 */
public class PickCarActivity extends MPermissionsActivity implements View.OnClickListener {
    /**
     * Shared by every Bluetooth launch from findCar, which puts code 3 into it before starting the
     * Bluetooth screen.
     */
    private Bundle bundle;
    private TextView rightText;
    private CountDownTimer timer;
    private Handler handler;
    private Intent intent;
    private OrderDetail orderDetail;
    /**
     * starttime comes from the user's current order, and now and elapsed are captured once in
     * onCreate, so the countdown length is fixed when the screen is created and is not recomputed
     * on resume.
     */
    private long starttime;
    private long now;
    private long elapsed;
    private ImageView ic_camera;
    private Button bt_blue;
    private User mUser;
    /**
     * Read once from the capture preference in onCreate. A value of 1 makes onResume fetch the
     * order detail from the server instead of using the cache, and a successful pickCar removes
     * that preference.
     */
    private int type = 0;
    private String bleMac, deviceSn, bleKey;
    /**
     * Handles the cancel reply. On success it does the same local cleanup as the timeout dialog:
     * it empties the order id, sets status 10, clears the cached order detail, persists the user,
     * then goes home and closes this screen. On failure it shows the server's message text.
     */
    private VolleyRequest.CallResult cancelCallBack = new VolleyRequest.CallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {
                mUser.setCarOrderId("");
                mUser.setCarOrderStatus(10);
                App.getInstance(PickCarActivity.this).clearOrderDetail();
                App.getInstance(PickCarActivity.this).cacheUser();
                ToastUtils.showLong(PickCarActivity.this, "订单已经取消");
                YUtils.startActivity(PickCarActivity.this, HomeActivity.class);
                finish();
            } else {
                ToastUtils.showLong(PickCarActivity.this, json.get("message").getAsString());
            }
        }
    };
    private NormalItemView insurance, choose_pay_type, pick_car_site;
    private float insuranceMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_car);
        bleMac = getIntent().getStringExtra("bleMac");
        deviceSn = getIntent().getStringExtra("deviceSn");
        bleKey = getIntent().getStringExtra("bleKey");
        mUser = App.getInstance(this).getCurrentUser();
        // Any value other than 1, including the default 0 when the key is absent, takes the
        // cached-detail path in onResume.
        type = getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getInt("capture", 0);
        insuranceMoney = getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getFloat(CM.insurance, 0f);
        choose_pay_type = (NormalItemView) $(R.id.choose_pay_type);
        choose_pay_type.imgRight.setVisibility(View.GONE);
        pick_car_site = (NormalItemView) $(R.id.pick_car_site);
        pick_car_site.imgRight.setVisibility(View.GONE);
        $(R.id.ic_kefu).setOnClickListener(this);
        ic_camera = (ImageView) $(R.id.ic_camera);
        rightText = (TextView) $(R.id.title_righttext);
        ((TextView) $(R.id.title)).setText("确认用车");
        $(R.id.title_back).setOnClickListener(this);
        $(R.id.bn_pick).setOnClickListener(this);
        $(R.id.ll_insurance).setOnClickListener(this);
        $(R.id.ic_find_car).setOnClickListener(this);
        ic_camera.setOnClickListener(this);
        // The allowed wait is stored as text holding whole minutes and is parsed into intTime for
        // the timer length.
        String time = getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.order_expire, "");
        int intTime = Integer.parseInt(time);
        starttime = mUser.getCarOrderStartTime();
        now = System.currentTimeMillis();
        elapsed = now - starttime;
        bundle = new Bundle();
        handler = new Handler();
        // Remaining milliseconds are the allowed minutes minus the time already spent since the
        // order started. For example, 15 minutes with 120000 ms elapsed gives 900000 - 120000 =
        // 780000 ms, ticking once per second.
        timer = new CountDownTimer(60 * 1000 * (intTime) - elapsed, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Long minute, second;
                // The remaining time is split into whole minutes and leftover seconds, each
                // zero-padded below 10. For example, 605000 ms gives 10 and 5, shown as "10:05",
                // and 65000 ms shows as "01:05".
                minute = millisUntilFinished / 60000;
                second = (millisUntilFinished - minute * 60000) / 1000;
                if (minute < 10) {
                    if (second < 10) {
                        rightText.setText("0" + minute + ":0" + second);
                    } else {
                        rightText.setText("0" + minute + ":" + second);
                    }
                } else {
                    if (second < 10) {
                        rightText.setText(minute + ":0" + second);
                    } else {
                        rightText.setText(minute + ":" + second);
                    }
                }
                // The tick at one second left is the last one shown, and onFinish does not update
                // the text, so a delayed post writes "00:00" one second later.
                if (minute == 0 && second == 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rightText.setText("00:00");
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFinish() {
                // Both buttons take the same path: the order id is emptied, status is set to 10,
                // the cached detail is cleared and the user is persisted before going home. The
                // key listener keeps the back key from dismissing this dialog.
                ConfirmDialog.getInstance(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.positive) {
                            mUser.setCarOrderId("");
                            mUser.setCarOrderStatus(10);
                            App.getInstance(PickCarActivity.this).clearOrderDetail();
                            App.getInstance(PickCarActivity.this).cacheUser();
                            ToastUtils.showLong(PickCarActivity.this, "订单已经取消");
                            YUtils.startActivity(PickCarActivity.this, HomeActivity.class);
                            finish();
                        } else {
                            mUser.setCarOrderId("");
                            mUser.setCarOrderStatus(10);
                            App.getInstance(PickCarActivity.this).clearOrderDetail();
                            App.getInstance(PickCarActivity.this).cacheUser();
                            ToastUtils.showLong(PickCarActivity.this, "订单已经取消");
                            YUtils.startActivity(PickCarActivity.this, HomeActivity.class);
                            finish();
                        }
                    }

                }).enableNegativeAction(true).
                        setMessage("您预约的订单已经超时，是否重新预订").setNegativeString("否").
                        setPositiveString("是").setKeyListener(keylistener).show(getSupportFragmentManager(), "");
            }
        };
        timer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the rows are rebuilt each time the screen returns to the
        // foreground.
        if (type != 1) {
            orderDetail = App.getInstance(this).getOrderDetail();
            init(orderDetail);
        } else {
            carOrderDetail(mUser);
        }
    }

    private void init(OrderDetail orderDetail) {
        // The price line is coloured by finding each number's length. With prices rendered as 0.5
        // and 1.2, the text "0.5元/小时+1.2元/公里" splits at "+" into "0.5元/小时" (7 chars) and
        // "1.2元/公里". Splitting each part at "元" gives the number lengths, 3 and 3.
        String result = orderDetail.getPricePerHour() + "元/小时+" + orderDetail.getPricePerKm() + "元/公里";
        String[] split = result.split("[+]");
        String[] hourParts = split[0].split("元");
        String[] kmParts = split[1].split("元");
        int hourLength = hourParts[0].length();
        int kmLength = kmParts[0].length();
        SpannableString sp = new SpannableString(result);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), 0, hourLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The km number starts just past the first part and the "+" at index 7 + 1 = 8, so in the
        // example the orange span covers indexes 8 to 11.
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)),
                split[0].length() + 1, split[0].length() + 1 + kmLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        choose_pay_type.tvLeft.setText(sp);

        fillText(R.id.car_brand, orderDetail.getCarModel());
        fillText(R.id.car_no, orderDetail.getCarNo());
        fillText(R.id.car_distance, "油量");
        // The cast drops the fraction, so 57.8 is shown as "57%".
        fillText(R.id.car_gas, (int) orderDetail.getRemainFuel() + "%");
        fillText(R.id.car_detail, orderDetail.getCarDetail());
        if (!TextUtils.isEmpty(orderDetail.getCarImage())) {
            Glide.with(this).load(orderDetail.getCarImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into((ImageView) $(R.id.car_icon));
        }
        pick_car_site.setLeftText(orderDetail.getPickSiteName());
        insurance = (NormalItemView) $(R.id.insurance);
        insurance.imgRight.setVisibility(View.GONE);
        // The span covers everything except the trailing "元". For example, 20.0 gives "20.0元",
        // with indexes 0 to 4 coloured.
        SpannableString insuranceText = new SpannableString(insuranceMoney + "元");
        insuranceText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), 0, insuranceText.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        insurance.tvRight.setText(insuranceText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back-button confirm dialog is created with this activity as its listener, so its
            // positive button lands here and cancels the order.
            case R.id.positive:
                cancelOrder();
                break;
            case R.id.title_back:
                // This dialog only asks for confirmation; the actual cancel request is sent from
                // the R.id.positive case.
                ConfirmDialog.getInstance(this).setMessage("确认取消订单？").setPositiveString("确认").setNegativeString("取消").show(getSupportFragmentManager(), "");
                break;
            case R.id.ll_insurance:
                intent = new Intent(this, WebActivity.class);
                // Opens the insurance description page at the URL kept in preferences, falling
                // back to an empty string.
                intent.putExtra(CM.URL, getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.insuranceurl, ""));
                intent.putExtra(CM.TITLE, "不计免赔服务描述");
                startActivity(intent);
                break;
            case R.id.ic_find_car:
                findCar();
                break;
            case R.id.ic_camera:
                YUtils.startActivity(this, ReportActivity.class);
                break;
            case R.id.ic_kefu:
                // ACTION_DIAL opens the dialer prefilled with the service number and does not
                // place the call itself.
                Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.ServiceNumber, "")));
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                break;
            case R.id.bn_pick:
                pickCar();
                break;
            default:
                break;
        }
    }

    private void findCar() {
        // After a scan, orderDetail stays null until the order detail reply arrives.
        if (orderDetail == null) return;
        // Asks the server to locate the car by its plate number. The request is silent, and only a
        // non-success code leads to the Bluetooth offer.
        Map<String, String> map = DataHandler.getNewParams("/obd/findCar");
        map.put("carNo", orderDetail.getCarNo());
        map.put(CM.TOKEN, mUser.getToken());
        map.put(CM.USER_ID, mUser.getUserId());
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    ToastUtils.showLong(PickCarActivity.this, "寻车接口请求成功");
                } else {
                    // Only the positive button acts; the negative button just closes the dialog.
                    ConfirmDialog.getInstance(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.positive) {
                                // Without Bluetooth permission it asks for permission and stops
                                // there, so the user must tap find-car again after granting it.
                                if (PermissionUtil.checkBlueToothPermission(PickCarActivity.this)) {
                                    if (YUtils.openBlueToothIfNot(PickCarActivity.this)) {
                                        // The Bluetooth screen starts one second later, and only
                                        // when openBlueToothIfNot returns true.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                bundle.putInt("code", 3);
                                                YUtils.startActivity(PickCarActivity.this, BlueToothActivity.class, bundle);
                                            }
                                        }, 1000);
                                    }
                                } else {
                                    PermissionUtil.requestPermission(PickCarActivity.this, PermissionUtil.blueToothPermission);
                                }

                            }
                        }
                    }).setMessage("当前车辆信号不好，是否开启手机蓝牙寻车").setNegativeString("不开启蓝牙").
                            setPositiveString("开启蓝牙寻车").show(getSupportFragmentManager(), "");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from showing the timeout dialog after this activity
        // is destroyed.
        timer.cancel();
    }

    private void cancelOrder() {
        // Sends the current order id with the token and user id; cancelCallBack handles the reply.
        Map<String, String> map = DataHandler.getNewParams("/home/cancelCarOrder");
        map.put("id", mUser.getCarOrderId());
        map.put(CM.TOKEN, mUser.getToken());
        map.put(CM.USER_ID, mUser.getUserId());
        DataHandler.sendTrueRequest(map, this, cancelCallBack, true);
    }

    /**
     * Consumes the first back-key event and returns true so the timeout dialog stays open. All
     * other keys are passed on.
     */
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 屏蔽返回按钮
                return true;
            }
            return false;
        }
    };

    private void pickCar() {
        // The start coordinates come from orderDetail, so pickup is ignored until the detail has
        // been loaded.
        if (orderDetail == null) return;
        Map<String, String> map = DataHandler.getNewParams("/home/pickCar");
        map.put("id", mUser.getCarOrderId());
        map.put("startPointX", "" + orderDetail.getLocation_x());
        map.put("startPointY", "" + orderDetail.getLocation_y());
        map.put(CM.TOKEN, mUser.getToken());
        map.put(CM.USER_ID, mUser.getUserId());
        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    mUser.setCarOrderStatus(1);
                    App.getInstance(PickCarActivity.this).cacheUser();
                    // Removing the capture flag means the next pickup screen reads the cached
                    // order detail again.
                    getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).edit().remove("capture").commit();
                    final Intent it = new Intent(PickCarActivity.this, CarUsingTimeActivity.class);
                    // CLEAR_TASK needs NEW_TASK alongside it. Together they drop this screen and
                    // everything below it, so back from the trip screen cannot return here.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
                    finish();
                }
            }
        }, true);
    }

    private void carOrderDetail(User user) {
        Map<String, String> map = DataHandler.getNewParams("/home/carOrderDetail");
        map.put("orderId", user.getCarOrderId());
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    // The parsed detail is rendered and then cached, so the find-car and pickup
                    // actions become available after this reply.
                    orderDetail = YUtils.fromJson(json.get(CM.Data).getAsJsonObject(), OrderDetail.class);
                    init(orderDetail);
                    App.getInstance(PickCarActivity.this).saveOrderDetail(orderDetail);
                } else {
                    ToastUtils.showLong(PickCarActivity.this, "订单详情获取失败");
                }
            }
        });
    }
}
