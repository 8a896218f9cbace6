/*
 * Shows the chosen car, its pickup site, price rule and insurance fee, and creates an order for
 * it. onCreate reads the cached user and order detail from App and fills the screen from them. The
 * price and insurance rows open web pages whose URLs come from shared preferences. The order
 * button calls createOrder. On success, createOrderCallBack records the order on the cached user,
 * stores bleMac, deviceSn and bleKey, and replaces the task with PickCarActivity.
 */
package com.pririlix.car.sharingcar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.OrderDetail;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.WebActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.widget.recycler.NormalItemView;

import java.util.Map;

/**
 * 下单
 */
public class OrderingActivity extends BaseActivity implements View.OnClickListener {
    private User mUser;

    private OrderDetail orderDetail;

    private NormalItemView choose_pay_type;
    private NormalItemView insurance;

    private float insuranceMoney;

    /**
     * Reused by both web-page rows.
     */
    private Intent intent;
    /**
     * Kept for the order callback, which writes the device values into it.
     */
    private SharedPreferences sp;
    private NormalItemView pick_car_site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_ordering);

        mUser = App.getInstance(this).getCurrentUser();
        // orderDetail must already be cached, since onCreate and createOrder read it without a
        // null check.
        orderDetail = App.getInstance(this).getOrderDetail();

        pick_car_site = (NormalItemView) $(R.id.pick_car_site);
        pick_car_site.imgRight.setVisibility(View.GONE);

        sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        // Insurance fee from preferences, 0 when absent; the same value is shown here and sent
        // with the order.
        insuranceMoney = getSharedPreferences(CM.Prefer, MODE_PRIVATE).getFloat(CM.insurance, 0);

        insurance = (NormalItemView) $(R.id.insurance);
        insurance.setOnClickListener(this);
        insurance.setInitItemView(R.string.item1, false, false, this);
        SpannableString insuranceText = new SpannableString(insuranceMoney + "元");
        // The span stops one short of the end, so the trailing 元 keeps its color; e.g. 5.0 gives
        // "5.0元" and a span 0..3 over "5.0".
        insuranceText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), 0, insuranceText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        insurance.tvRight.setText(insuranceText);

        choose_pay_type = (NormalItemView) $(R.id.choose_pay_type);
        choose_pay_type.setOnClickListener(this);
        // Builds "A元/小时+B元/公里" and colors only the two numbers. For example, 20.0 and 1.5 give
        // parts[0] = "20.0元/小时" (length 8), so hourLength = 4 covers "20.0". The second span runs 9..12
        // because +1 skips the '+', and covers "1.5".
        String result = orderDetail.getPricePerHour() + "元/小时+" + orderDetail.getPricePerKm() + "元/公里";
        // The character class [+] matches a literal plus, since a bare + is a regex quantifier.
        String[] parts = result.split("[+]");
        //parts[0] = 100元/小时
        String[] hourParts = parts[0].split("元");
        //parts[1] = 100元/公里
        String[] kmParts = parts[1].split("元");
        int hourLength = hourParts[0].length();
        int kmLength = kmParts[0].length();
        SpannableString priceText = new SpannableString(result);
        priceText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), 0, hourLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), parts[0].length() + 1, parts[0].length() + 1 + kmLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        choose_pay_type.tvLeft.setText(priceText);
        ((TextView) $(R.id.title)).setText("立即用车");
        $(R.id.title_back).setOnClickListener(this);
        $(R.id.bn_order).setOnClickListener(this);

        fillText(R.id.car_brand, orderDetail.getCarModel());
        fillText(R.id.car_no, orderDetail.getCarNo());
        fillText(R.id.car_distance, "油量");
        // The cast drops the fraction, e.g. a remaining fuel of 57.8 shows 57%.
        fillText(R.id.car_gas, (int)orderDetail.getRemainFuel() + "%");
        fillText(R.id.car_detail, orderDetail.getCarDetail());
        // The image is loaded only when a URL is present; DiskCacheStrategy.SOURCE caches the
        // downloaded source data.
        if (!TextUtils.isEmpty(orderDetail.getCarImage())) {
            Glide.with(this).load(orderDetail.getCarImage()).diskCacheStrategy(
                    DiskCacheStrategy.SOURCE).into((ImageView) $(R.id.car_icon));
        }
        pick_car_site.setLeftText(orderDetail.getPickSiteName());
        pick_car_site.underText.setVisibility(View.VISIBLE);
        pick_car_site.setUnderText(orderDetail.getSiteAddress());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_pay_type:
                // Both web rows open WebActivity with a URL and a title extra.
                intent = new Intent(this, WebActivity.class);
                intent.putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.pricerule, ""));
                intent.putExtra(CM.TITLE, "计费规则");
                startActivity(intent);
                break;
            case R.id.insurance:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.insuranceurl, ""));
                intent.putExtra(CM.TITLE, "不计免赔服务描述");
                startActivity(intent);
                break;
            case R.id.bn_order:
                createOrder();
                break;
            case R.id.title_back:
                onBackPressed();
                break;
        }
    }


    /**
     * 创建订单
     */
    private void createOrder() {
        Map<String, String> map = DataHandler.getNewParams("/home/createCarOrder");
        map.put("carPlateNo", orderDetail.getCarNo());
        map.put("pickSite", orderDetail.getPickSite()); // 取车位置
        map.put(CM.TOKEN, mUser.getToken());
        map.put(CM.USER_ID, mUser.getUserId());
        map.put("startPointX", orderDetail.getLocation_x() + "");
        map.put("startPointY", orderDetail.getLocation_y() + "");
        // feeType is always "0"; insurance goes as the float's text, e.g. "5.0".
        map.put("feeType", "0");
        map.put("insurance", insuranceMoney + "");
        DataHandler.sendTrueRequest(map, this, createOrderCallBack, true);
    }

    private VolleyRequest.CallResult createOrderCallBack = new VolleyRequest.CallResult() {

        @Override
        public void handleMessage(JsonObject result) {

            // Only the CM.SUCCESS code proceeds; any other code leaves this screen open with no
            // message.
            if (result.get(CM.Code).getAsInt() == CM.SUCCESS) { // 获取订单
                JsonObject json = result.get(CM.Data).getAsJsonObject();
                App app = App.getInstance(OrderingActivity.this);

                // 缓存订单创建的时间戳
                mUser.setCarOrderStartTime(System.currentTimeMillis());
                app.cacheOrderDetail();

                // 用户信息中增加订单号
                mUser.setCarOrderId(json.get("orderId").getAsString());
                // Status 0 marks the new order; OrderPayActivity later sets 30 when it is settled.
                mUser.setCarOrderStatus(0);
                app.cacheUser();

                // 寻车
                Intent it = new Intent(OrderingActivity.this, PickCarActivity.class);
                // The same three values go to PickCarActivity as extras and into preferences;
                // commit writes them synchronously before the screen switch.
                it.putExtra("bleMac", json.get("bleMac").getAsString());
                it.putExtra("deviceSn", json.get("deviceSn").getAsString());
                it.putExtra("bleKey", json.get("bleKey").getAsString());
                sp.edit().putString("bleMac", json.get("bleMac").getAsString()).putString("deviceSn",
                        json.get("deviceSn").getAsString()).putString("bleKey", json.get("bleKey").getAsString()).commit();
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so back cannot return
                // to this screen.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
                finish();
            }
        }
    };
}
