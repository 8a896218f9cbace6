/*
 * Shows one rental order's details, looked up by the order id passed in the launching intent.
 * onCreate finds the rows, hides each row's arrow and divider, reads the current user and the
 * order id, then calls initData. initData sends a silent request with the order id, token and user
 * id, and its callback fills the rows only when the response code equals CM.SUCCESS. The
 * price-rule button opens a web page whose URL is read from preferences.
 */
package com.pririlix.car.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.WebActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.widget.recycler.NormalItemView;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 我的订单详情页
 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_amount;
    private NormalItemView normal_time, normal_distance, normal_amount, normal_insurance, normal_pay;
    private User user;
    private String orderid;
    private Button bt_price_rule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail_activity);
        $(R.id.title_back).setOnClickListener(this);
        fillText(R.id.title, "订单详情");
        bt_price_rule = (Button) findViewById(R.id.bt_price_rule);
        bt_price_rule.setOnClickListener(this);

        tv_amount = (TextView) findViewById(R.id.tv_amount);
        normal_time = (NormalItemView) findViewById(R.id.normal_time);
        normal_distance = (NormalItemView) findViewById(R.id.normal_distance);
        normal_amount = (NormalItemView) findViewById(R.id.normal_amount);
        normal_insurance = (NormalItemView) findViewById(R.id.normal_insurance);
        normal_pay = (NormalItemView) findViewById(R.id.normal_pay);
        // These rows get no click listener here, so the arrow and divider of each one are hidden.
        normal_time.imgRight.setVisibility(View.GONE);
        normal_time.divider.setVisibility(View.GONE);
        normal_distance.imgRight.setVisibility(View.GONE);
        normal_distance.divider.setVisibility(View.GONE);
        normal_amount.imgRight.setVisibility(View.GONE);
        normal_amount.divider.setVisibility(View.GONE);
        normal_insurance.imgRight.setVisibility(View.GONE);
        normal_insurance.divider.setVisibility(View.GONE);
        normal_pay.imgRight.setVisibility(View.GONE);
        normal_pay.divider.setVisibility(View.GONE);

        user = App.getInstance(this).getCurrentUser();
        // Taken from the "orderid" extra and sent unchanged; it is null when the caller did not
        // set the extra.
        orderid = getIntent().getStringExtra("orderid");
        initData();
    }

    private void initData() {
        Map<String, String> mp = DataHandler.getNewParams("/home/carOrderDetail");
        mp.put("orderId", orderid);
        mp.put(CM.TOKEN, user.getToken());
        mp.put(CM.USER_ID, user.getUserId());
        // Any code other than success leaves every row at its layout default; on success every
        // listed field is read without checks.
        DataHandler.sendSilenceRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                int code = json.get(CM.Code).getAsInt();
                if (code == CM.SUCCESS) {
                    JsonObject jo = json.get(CM.Data).getAsJsonObject();
                    long startTime = jo.get("startTime").getAsLong();
                    long endTime = jo.get("endTime").getAsLong();
                    long timeMills = endTime - startTime;

                    int milage = jo.get("mileage").getAsInt();
                    // Insurance is printed as a float, so 4 shows as "4.0元".
                    float insurance = jo.get("insurance").getAsFloat();
                    float amount = jo.get("amount").getAsFloat();
                    String carNo = jo.get("carNo").getAsString();
                    String orderTime = jo.get("orderTime").getAsString();

                    normal_time.setRightText(orderTime);
                    normal_distance.setRightText(milage + "公里");
                    // The row held in normal_amount shows the car number, not a money amount.
                    normal_amount.setRightText(carNo);
                    normal_insurance.setRightText(insurance + "元");
                    // The headline figure is rental plus insurance, summed exactly from the
                    // server's decimals and rounded half-up to 2 places, e.g. 23.455 becomes
                    // 23.46. doubleValue drops trailing zeros, so 17.50 shows as "17.5".
                    BigDecimal b = jo.get("insurance").getAsBigDecimal().add(jo.get("amount").getAsBigDecimal());
                    double roundD = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // The pay row shows the amount alone while the headline adds insurance, e.g.
                    // amount 18 and insurance 4 give "18.0元" in the row and "22.0" at the top.
                    normal_pay.setRightText(amount + "元");
                    tv_amount.setText(roundD + "");
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.bt_price_rule:
                //计价规则
                Intent intent = new Intent(this, WebActivity.class);
                // Read at tap time, so a URL saved later is picked up; it is empty when the key is
                // unset.
                intent.putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.pricerule, ""));
                intent.putExtra(CM.TITLE, "计价规则");
                startActivity(intent);
                break;

        }
    }

    /**
     * 将毫秒数转换为（**天**小时**分）的时间格式
     *
     * @param mss 要转换的毫秒数
     * @return 该毫秒数转换为天、小时、分钟后的格式
     */
    private String formatDuring(long mss) {
        // Splits the span into whole days, hours and minutes and drops seconds, e.g. 90,061,000 ms
        // gives 1 day, 1 hour, 1 minute, "1天1小时1分"; the largest divisor, 86,400,000, fits in an
        // int.
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        // Only the largest nonzero unit and the ones below it are shown, so a span under a minute,
        // such as 59,999 ms, gives "0分".
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分";
        } else if (hours > 0) {
            return hours + "小时" + minutes + "分";
        } else {
            return minutes + "分";
        }
    }
}
