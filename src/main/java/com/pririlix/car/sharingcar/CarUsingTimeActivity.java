/*
 * Runs the screen shown while a rented car is in use. It fills the car bindings and price rows
 * from the cached order detail, then keeps the charge and elapsed time current by asking the
 * server for the order detail at start, on a refresh tap, and every minute through a Timer whose
 * task posts a message to a Handler. Buttons send unlock, lock, refuel and return requests for the
 * order's car with the current user's token and id. A failed door request offers a Bluetooth
 * screen instead. The return site starts as the pickup site and can be cleared by a toggle, picked
 * from a site list, or taken once from a saved preference. Return is sent only while isChoose is
 * true.
 */
package com.pririlix.car.sharingcar;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.Car;
import com.pririlix.car.bean.CarStation;
import com.pririlix.car.bean.OrderDetail;
import com.pririlix.car.bean.User;
import com.pririlix.car.bluetooth.BlueToothActivity;
import com.pririlix.car.databinding.LayoutCarusingtimeBinding;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.ConfirmDialog;
import com.pririlix.car.ui.WebActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.MyChronometer;
import com.pririlix.car.widget.recycler.NormalItemView;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//车辆计费中
public class CarUsingTimeActivity extends BaseActivity implements View.OnClickListener, MyChronometer.OnChronometerTickListener {


    /**
     * True while a return site is set in siteNo; it starts true because siteNo defaults to the
     * pickup site, and onClick calls returnCar only while it holds.
     */
    private boolean isChoose = true;
    /**
     * State of the toggle on R.id.click: true means the checked icon is shown and the pickup site
     * is the return site, false means the site was cleared.
     */
    private boolean isSimple = true;
    private TextView orderMoney1;
    private MyChronometer timer1;
    private NormalItemView item1, item2, item3;
    private User mUser;
    /**
     * Chronometer base in milliseconds, from the server's start time and never later than the
     * device clock when it was read.
     */
    private long startTime;
    private Car car;
    /**
     * Sent as "returnSite" when returning; set to the pickup site, a picked site or the saved
     * preference, and emptied when the toggle is unchecked.
     */
    private String siteNo;
    private String city;
    private long now;
    /**
     * Shared by both door dialogs; "code" is put as 1 for unlock and 2 for lock just before each
     * Bluetooth launch, so the last put wins.
     */
    private Bundle bundle;
    private LayoutCarusingtimeBinding binding;
    private OrderDetail orderDetail;
    CarStation carstation;
    private ImageView imageView;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so what
     * 1 runs carOrderDetail there rather than on the Timer's thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 定时刷新订单详情
            if (msg.what == 1) {
                carOrderDetail(mUser);
            }
        }
    };
    /**
     * Daemon timer thread, cancelled in onDestroy.
     */
    private Timer timer = new Timer(true);
    /**
     * Runs on the timer thread and only posts what 1, leaving the request and view updates to the
     * Handler.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.layout_carusingtime);
        bundle = new Bundle();

        item3 = (NormalItemView) $(R.id.item3);
        item1 = (NormalItemView) $(R.id.item1);
        // The price row is hidden at start even though initUI later fills it.
        item1.setVisibility(View.GONE);
        ((TextView) item3.findViewById(R.id.tvLeft)).setTextColor(getResources().getColor(R.color.grey_returncar));
        item3.setInitItemView(R.string.carsite1, false, false, null);
        car = new Car();
        imageView = (ImageView) $(R.id.circle);
        imageView.setBackgroundResource(R.drawable.ic_checked);
        // mUser must be set before the next line, because carOrderDetail reads the order id, token
        // and user id from it.
        mUser=App.getInstance(this).getCurrentUser();
        carOrderDetail(mUser);
        // Delay 0 sends one more detail request right away, and the task then fires every minute
        // until onDestroy cancels the timer.
        timer.schedule(task, 0, 60 * 1000); // 立即执行，之后每60秒执行一次
        // initUI assigns orderMoney1 and timer1, which the carOrderDetail callback writes to.
        initUI();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The preference holds the site name and site number joined by "+", for example "A+12"
        // giving name "A" and siteNo "12". The "[+]" pattern is needed because a bare + is a regex
        // quantifier.
        String s = getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString("carstation", "");
        if (!TextUtils.isEmpty(s)) {
            String[] split = s.split("[+]");
            item3.tvLeft.setText(split[0]);
            siteNo = split[1];
            isChoose = true;
            // The saved site is used once, so a site chosen later stays.
            getSharedPreferences(CM.Prefer, MODE_PRIVATE).edit().remove("carstation").commit();
        }
    }

    /**
     * Reads the order detail cached in App, not the server response, copies model, detail, plate,
     * fuel and mileage into the bound Car, and wires the click listeners.
     */
    private void initUI() {
        orderDetail = App.getInstance(this).getOrderDetail();
        car.setCarModel(orderDetail.getCarModel());
        car.setCarDetail(orderDetail.getCarDetail());
        car.setCarPlateNo(orderDetail.getCarNo());
        car.setRemainFuel(orderDetail.getRemainFuel());
        car.setRemainMileage(orderDetail.getRemainMileage());
        siteNo = orderDetail.getPickSite();
        binding.setCar(car);
        orderMoney1 = (TextView) $(R.id.order_money1);
        siteNo = orderDetail.getPickSite();
        timer1 = (MyChronometer) $(R.id.order_time1);
        fillText(R.id.title, "车辆使用中");
        $(R.id.title_righttext).setOnClickListener(this);
        $(R.id.caruse_btn).setOnClickListener(this);
        $(R.id.clickable3).setOnClickListener(this);
        $(R.id.click).setOnClickListener(this);
        $(R.id.change).setOnClickListener(this);
        $(R.id.refresh).setOnClickListener(this);
        item1 = (NormalItemView) $(R.id.item1);
        item1.setInitItemView(R.string.price_type, false, true, null);
        // The two prices are joined around a "+" and split back, so each part's text before 元 sets
        // how many characters to colour. For hour price "15" and km price "1.5", split[0] is 6
        // characters long, the first span covers 0..2 and the second covers 7..10, which is the
        // "1.5" after the "+".
        String result = orderDetail.getPricePerHour() + "元/小时" + "+" + orderDetail.getPricePerKm() + "元/公里";
        String[] split = result.split("[+]");
        String[] hourParts = split[0].split("元");
        String[] kmParts = split[1].split("元");
        int hourLength = hourParts[0].length();
        int kmLength = kmParts[0].length();
        SpannableString sp = new SpannableString(result);
        //利用span的setSpan方法进行设置
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), 0, hourLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), split[0].length() + 1, split[0].length() + 1 + kmLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item1.tvLeft.setText(sp);
        item2 = (NormalItemView) $(R.id.item2);
        item2.setInitItemView(R.string.carsite, false, true, null);
        // item2 always shows the pickup site, while item3 below shows the current return site and
        // starts with the same name.
        item2.tvLeft.setText(orderDetail.getPickSiteName());
        item3.tvLeft.setText(orderDetail.getPickSiteName());
        $(R.id.open_door).setOnClickListener(this);
        $(R.id.close_door).setOnClickListener(this);
        $(R.id.refuel).setOnClickListener(this);
        $(R.id.kefu).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clickable3:
                ToastUtils.showLong(CarUsingTimeActivity.this, "选择停车网点");
                // Request code 300 is the one onActivityResult checks.
                YUtils.startActivityForResult(this, ChooseCarPark.class, 300);
                break;
            case R.id.caruse_btn:
                if (isChoose) {
                    returnCar();
                } else {
                    ToastUtils.showLong(CarUsingTimeActivity.this, "请选择还车网点");
                }
                break;
            case R.id.title_righttext:
                Intent intent = new Intent(CarUsingTimeActivity.this, WebActivity.class);
                intent.putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.helpcenter, ""));
                intent.putExtra(CM.TITLE, "帮助中心");
                startActivity(intent);
                break;
            case R.id.refresh:
                carOrderDetail(mUser);
                break;
            case R.id.click:
                // Unchecking clears siteNo and sets isChoose false, so return is refused until a
                // site is picked. Checking again restores the pickup name and number from
                // orderDetail.
                if (isSimple) {
                    imageView.setBackgroundResource(R.drawable.ic_unchecked);
                    item3.tvLeft.setText(getResources().getString(R.string.carsite1));
                    siteNo = "";
                    isSimple = false;
                    isChoose = false;
                } else {
                    imageView.setBackgroundResource(R.drawable.ic_checked);
                    item3.tvLeft.setText(orderDetail.getPickSiteName());
                    siteNo = orderDetail.getPickSite();
                    isSimple = true;
                    isChoose = true;
                }
                break;
            case R.id.open_door:
                openDoor();
                break;
            case R.id.close_door:
                closeDoor();
                break;
            case R.id.refuel:
                startRefuel();
                break;
            case R.id.kefu:
                // ACTION_DIAL only opens the dialer with the service number from preferences; the
                // call is not placed.
                Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.ServiceNumber, "")));
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                break;

            default:

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 300 with RESULT_OK changes the site; a cancel keeps the
        // previous one. isSimple is left as it was.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            carstation = data.getExtras().getParcelable("station");
            item3.tvLeft.setText(carstation.getSiteName());
            siteNo = carstation.getSiteNo();
            city = data.getExtras().getString("city");
            isChoose = true;
        }
    }

    @Override
    public void onChronometerTick(MyChronometer chronometer) {

    }

    @Override
    protected void onDestroy() {
        // Stops further timer runs, so no new refresh messages are posted after the activity is
        // gone.
        timer.cancel();
        super.onDestroy();
    }

    private void openDoor() {
        // Unlocks the order's car. On success it shows a toast; on failure it shows a dialog whose
        // positive button opens BlueToothActivity with code 1.
        Map<String, String> map = DataHandler.getNewParams("/obd/openDoor");
        App.isExecuteJsonResponse = 10;
        map.put("carNo", orderDetail.getCarNo());
        map.put(CM.TOKEN, mUser.getToken());
        map.put(CM.USER_ID, mUser.getUserId());
        // The callback reads orderDetail, the value set in initUI, because carOrderDetail stores
        // its fresh detail only in a local and the App cache.
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    ToastUtils.showLong(CarUsingTimeActivity.this, "车门锁已开");
                } else {
                    ConfirmDialog.getInstance(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.positive) {
                                bundle.putInt("code", 1);
                                YUtils.startActivity(CarUsingTimeActivity.this, BlueToothActivity.class, bundle);
                            }
                        }
                    }).setMessage("车辆信号不好，是否开启手机蓝牙操作").setNegativeString("不开启蓝牙").setPositiveString("开启蓝牙操作").show(getSupportFragmentManager(), "");
                }
            }
        });

    }

    /**
     * Same flow as openDoor but calls the lock endpoint and passes code 2 to the Bluetooth screen.
     */
    private void closeDoor() {
        App.isExecuteJsonResponse = 10;
        Map<String, String> map = DataHandler.getNewParams("/obd/lockCar");
        map.put("carNo", orderDetail.getCarNo());
        map.put(CM.TOKEN, mUser.getToken());
        map.put(CM.USER_ID, mUser.getUserId());
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    ToastUtils.showLong(CarUsingTimeActivity.this, "关门成功");
                } else {
                    ConfirmDialog.getInstance(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.positive) {
                                bundle.putInt("code", 2);
                                YUtils.startActivity(CarUsingTimeActivity.this, BlueToothActivity.class, bundle);
                            }
                        }
                    }).setMessage("车辆信号不好，是否开启手机蓝牙操作").setNegativeString("不开启蓝牙").setPositiveString("开启蓝牙操作").show(getSupportFragmentManager(), "");
                }
            }
        });

    }

    /**
     * Sends the user's order id and the current siteNo as the return site. Success is judged by
     * comparing the response code with CM.SUCCESS directly.
     */
    private void returnCar(){
        Map<String, String> map= DataHandler.getNewParams("/home/returnCar");
        map.put("id",mUser.getCarOrderId());
        map.put("returnSite",siteNo);
        map.put(CM.USER_ID,mUser.getUserId());
        map.put(CM.TOKEN,mUser.getToken());
        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if(json.get(CM.Code).getAsInt()==CM.SUCCESS) {
                    ToastUtils.showLong(CarUsingTimeActivity.this,"还车成功");
                    // Status 2 is cached on the user before the payment screen opens, so the saved
                    // user reflects the return.
                    mUser.setCarOrderStatus(2);
                    App.getInstance(CarUsingTimeActivity.this).cacheUser();
                    Intent intent=new Intent();
                    intent.setClass(CarUsingTimeActivity.this,OrderPayActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task, so going back from the payment
                    // screen cannot reach this screen; finish() closes this instance as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else {
                    // On failure the server's message is shown and the screen stays open for
                    // another try.
                    ToastUtils.showShort(CarUsingTimeActivity.this,json.get(CM.MSG).getAsString());
                }
            }
        },true);
    }

    /**
     * Fetches the order detail, shows the amount, restarts the chronometer from the order start
     * and saves the detail in App. The parsed detail is a local that shadows the field, so the
     * door and refuel requests keep using the detail from initUI.
     */
    private void carOrderDetail(User user) {
        Map<String, String> map = DataHandler.getNewParams("/home/carOrderDetail");
        map.put("orderId", user.getCarOrderId());
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    OrderDetail orderDetail = YUtils.fromJson(json.get(CM.Data).getAsJsonObject(), OrderDetail.class);
                    orderMoney1.setText(orderDetail.getAmount());
                    now = System.currentTimeMillis();
                    startTime = orderDetail.getStartTime();
                    // Clamps a start time that is ahead of the device clock. For example, a server
                    // start of now+5000 becomes now, so the chronometer begins at zero instead of
                    // a future base.
                    if (startTime > now) {
                        startTime = now;
                    }
                    // setBase is called before start on every refresh, so repeated calls re-sync
                    // the display to the server's start time.
                    timer1.setBase(startTime);
                    timer1.start();
                    App.getInstance(CarUsingTimeActivity.this).saveOrderDetail(orderDetail);
                } else {
                    ToastUtils.showLong(CarUsingTimeActivity.this, "订单金额获取失败 请重新刷新");
                }
            }
        });
    }

    /**
     * Asks the server to prepare refuelling for the car's plate and the user's order. On success
     * it passes the returned data.id to CarRefuelActivity; otherwise it shows a toast and stays
     * here.
     */
    private void startRefuel() {
        Map<String, String> map = DataHandler.getNewParams("/home/beforeFuel");
        map.put(CM.USER_ID, mUser.getUserId());
        map.put(CM.TOKEN, mUser.getToken());
        map.put("carPlateNo", orderDetail.getCarNo());
        map.put("orderId", mUser.getCarOrderId());
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    int id = json.get(CM.Data).getAsJsonObject().get("id").getAsInt();
                    Intent it = new Intent();
                    it.putExtra("id", id);
                    it.setClass(CarUsingTimeActivity.this, CarRefuelActivity.class);
                    startActivity(it);
                } else {
                    ToastUtils.showLong(CarUsingTimeActivity.this, "当前油量获取失败");
                }
            }
        });
    }
}
