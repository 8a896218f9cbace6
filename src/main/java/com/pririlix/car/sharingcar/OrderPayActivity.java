/*
 * Shows the settlement screen for the current car order and settles it. initUI reads the cached
 * user, sends a silent order-detail request and sets up the rows. The request's callback stores
 * orderDetail and fills the amounts through refresh. The pay button calls finishCarOrder, which
 * needs both mUser and orderDetail. On success it clears the order from the cached user and opens
 * the home and pay-finished screens; on code 310 it reloads the user through orderErrorCallback.
 */
package com.pririlix.car.sharingcar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.OrderDetail;
import com.pririlix.car.bean.User;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.NormalItemView;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 结算页面
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

    private NormalItemView car_com ;
    private NormalItemView price_type ;
    private NormalItemView order_number ;
    private NormalItemView order_time;
    private NormalItemView price ;
    private NormalItemView item1;
    /**
     * Null until the order-detail request succeeds; finishCarOrder refuses to run while it is
     * null.
     */
    private OrderDetail orderDetail;
    /**
     * Sum of the parsed amount and the insurance as a float; serverPrice is that sum rounded to
     * two places, shown here and passed on as fee.
     */
    private float total;
    private double serverPrice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderpay);
        initUI();
    }

    private void initUI() {
        // mUser must be set before carOrderDetail, which reads its order id, token and user id.
        mUser = App.getInstance(this).getCurrentUser();
        // The response handler calls refresh, which writes to rows assigned further down in this
        // method, so the callback must run only after initUI returns.
        carOrderDetail(mUser);
        $(R.id.title_back).setVisibility(View.GONE);
        fillText(R.id.title, "订单支付");
        $(R.id.title_righttext).setVisibility(View.VISIBLE);
        $(R.id.title_righttext).setOnClickListener(this);
        fillText(R.id.title_righttext, "客服");
        order_number = (NormalItemView) $(R.id.order_number) ;
        order_time = (NormalItemView) $(R.id.order_time) ;
        price = (NormalItemView) $(R.id.price) ;
        car_com = (NormalItemView) $(R.id.car_com) ;
        car_com.setInitItemView(R.string.price, true, true, null );
        order_number.setInitItemView(R.string.order_number, false, true, null );
        // Masks the order id down to its last character, e.g. an id ending in 7 shows *****7.
        order_number.setRightText("*****"+mUser.getCarOrderId().substring(mUser.getCarOrderId().length()-1) );
        order_time.setInitItemView(R.string.start_time, true, true, null );
        price.setInitItemView(R.string.end_time, true, true, null );
        car_com.imgRight.setVisibility(View.GONE);
        price.imgRight.setVisibility(View.GONE);
        order_time.imgRight.setVisibility(View.GONE);
        $(R.id.title_righttext).setOnClickListener(this);
        $(R.id.caruse_btn).setOnClickListener(this);
    }

    private void refresh(OrderDetail orderDetail) {
        ((TextView)  $(R.id.car_name)).setText(orderDetail.getCarModel());
        ((TextView)  $(R.id.car_code)).setText(orderDetail.getCarNo());
        // getAmount is a string, so a non-numeric amount makes parseFloat throw
        // NumberFormatException.
        total = Float.parseFloat( orderDetail.getAmount()) + orderDetail.getInsurance();
        // For amount "12.3" and insurance 5.0, the float total is about 17.2999992; HALF_UP at two
        // places gives 17.30, and doubleValue prints as 17.3元.
        serverPrice = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//BigDecimal类对数据四舍五入，保留两位小数
        fillText(R.id.order_money,serverPrice+"元");
        price.setRightText(orderDetail.getMileage()+"公里");
        order_time.setRightText(orderDetail.getOrderTime());
        item1 = (NormalItemView) $(R.id.item1);
        item1.setInitItemView(R.string.item1, false, true,null);
        item1.tvRight.setText(orderDetail.getInsurance()+"元");
        car_com.tvRight.setText(orderDetail.getAmount()+"元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.caruse_btn:  //支付完成点击进入首页
                finishCarOrder();
                break;
            case R.id.title_righttext:    //联系客服
                // ACTION_DIAL opens the dialer with the stored service number filled in; it does
                // not place the call itself.
                Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.ServiceNumber, "")));
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                break;
        }
    }


    /**
     * 结算订单
     */
    private void finishCarOrder() {
        // The guard also covers taps made before the order-detail response has arrived.
        if (mUser==null||orderDetail==null){
            ToastUtils.showLong(this,"请检查您的网络是否正常后重新进入客户端");
            return;
        }
        Map<String, String> map = DataHandler.getNewParams("/home/finishCarOrder");
        map.put("city", mUser.getCity());
        map.put("id", mUser.getCarOrderId());
        map.put("couponId","0");
        map.put(CM.USER_ID, mUser.getUserId());
        map.put(CM.TOKEN, mUser.getToken());

        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {

            @Override
            public void handleMessage(JsonObject result) {
                if (DataHandler.success(result)) {
                    final Bundle bundle = new Bundle();
                    // The rounded amount shown on this screen.
                    bundle.putString("fee",serverPrice+"");
                    // orderid is read before the next line clears it, so the finished screen still
                    // gets the id.
                    bundle.putString("orderid",mUser.getCarOrderId());
                    mUser.setCarOrderId("");
                    mUser.setCarOrderStatus(30);
                    // The response data holds the user's new balance as a number.
                    mUser.setBalance(result.get(CM.Data).getAsDouble());
                    mUser.setCarOrderStartTime(0L);
                    // Persists the cleared order state, then drops the cached order detail so
                    // later screens start without an order.
                    App.getInstance(OrderPayActivity.this).cacheUser();
                    App.getInstance(OrderPayActivity.this).clearOrderDetail();
                    YUtils.startActivity(OrderPayActivity.this, HomeActivity.class);
                    // Started after HomeActivity so the pay-finished screen lies on top of it;
                    // finish removes this screen.
                    YUtils.startActivity(OrderPayActivity.this, PayFinishActivity.class,bundle);
                    finish();

                } else if (result.get(CM.Code).getAsInt() == 310) {
                    Map<String, String> map = DataHandler.getNewParams("/user/findusermessage");
                    map.put(CM.TOKEN, mUser.getToken());
                    map.put(CM.USER_ID, mUser.getUserId());
                    DataHandler.sendTrueRequest(map,OrderPayActivity.this,orderErrorCallback, true);
                }
            }
        }, true);
    }

    /**
     * Handles the user fetch made after code 310 and replaces the cached user with the fetched
     * one.
     */
    private VolleyRequest.CallResult orderErrorCallback = new VolleyRequest.CallResult() {

        @Override
        public void handleMessage(JsonObject result) {

            if ( DataHandler.success(result) ) {
                JsonObject json = result.get(CM.Data).getAsJsonObject();
                User user = YUtils.fromJson(json.get("user"), User.class);
                // The user goes home only when the fetched user has no car order id. Otherwise
                // nothing happens.
                if ( TextUtils.isEmpty(user.getCarOrderId()) ) {
                    User oldUser = App.getInstance(OrderPayActivity.this).getCurrentUser();
                    // Keeps the cached token on the fetched user before it replaces the cached
                    // user.
                    user.setToken(oldUser.getToken());
                    App.getInstance(OrderPayActivity.this).setUser(user);
                    Intent it = new Intent(OrderPayActivity.this, HomeActivity.class);
                    startActivity(it);
                    finish();
                }
            }
        }
    };
    /**
     * Shared by initUI, finishCarOrder and both response handlers; assigned at the start of
     * initUI.
     */
    private User mUser;
    /**
     * 获取必要信息
     *
     * @param user
     */
    private void carOrderDetail(User user) {

        // Requests the details of the order whose id the cached user holds.
        Map<String, String> map = DataHandler.getNewParams("/home/carOrderDetail");
        map.put("orderId", user.getCarOrderId());
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        // 不显示对话框
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {

            @Override
            public void handleMessage(JsonObject result) {
                if (DataHandler.success(result)) {
                    JsonObject json = result.get(CM.Data).getAsJsonObject();
                    orderDetail = YUtils.fromJson(json, OrderDetail.class);
                    refresh(orderDetail);
                } else {
                    // orderDetail stays null here, so the pay button keeps refusing until the
                    // screen is opened again.
                    ToastUtils.showLong(OrderPayActivity.this, "订单金额获取失败 请重新刷新");
                }
            }
        });
    }
}
