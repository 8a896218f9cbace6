package com.pririlix.car.sharingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.widget.recycler.NormalItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17 reserve a car, with the insurance it showed; J4 a user who signs in with an open order gets it loaded before home. */
@RunWith(RobolectricTestRunner.class)
public class OrderingActivityTest extends RentalTestSupport {

    @Test
    public void theChosenCarIsReservedForTheUserAndWaitsForPickUp() {
        OrderingActivity ordering = openOrdering(SH001);
        assertEquals("沪A10001", ((TextView) ordering.findViewById(R.id.car_no)).getText().toString());
        assertEquals("85%", ((TextView) ordering.findViewById(R.id.car_gas)).getText().toString());
        assertEquals("15.0元/小时+0.8元/公里", ((NormalItemView) ordering.findViewById(R.id.choose_pay_type)).tvLeft.getText().toString());
        // the city's insurance fee, as the map stored it
        assertEquals("10.0元", ((NormalItemView) ordering.findViewById(R.id.insurance)).tvRight.getText().toString());

        click(ordering, R.id.bn_order);
        next(ordering, PickCarActivity.class);
        String id = user().getCarOrderId();
        assertEquals(0, user().getCarOrderStatus());
        JsonObject order = post("/home/carOrderDetail", "orderId", id).getAsJsonObject("data");
        assertEquals(0, order.get("status").getAsInt());
        assertEquals("沪A10001", order.get("carNo").getAsString());
        // the car box's Bluetooth credentials are kept for the fallback
        SharedPreferences sp = ordering.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
        assertEquals("OBD000001", sp.getString("deviceSn", ""));
        assertEquals(17, sp.getString("bleMac", "").length());
        // the car is no longer offered, and a second reservation is refused
        assertFalse(post("/home/getcarsbysite", "siteNo", "SH001").toString().contains("沪A10001"));
        assertEquals("您有未完成的订单", post("/home/createCarOrder", "carPlateNo", "沪A10002", "pickSite", "SH001").get("message").getAsString());
    }

    @Test
    public void theOrderCarriesTheInsuranceTheScreenShowed() {
        // located in Shanghai, whose insurance the map stored, with 北京市 picked: a Beijing car
        OrderingActivity ordering = openOrdering(BJ001, "北京市");
        assertEquals("京B20001", ((TextView) ordering.findViewById(R.id.car_no)).getText().toString());
        assertEquals("10.0元", ((NormalItemView) ordering.findViewById(R.id.insurance)).tvRight.getText().toString());
        click(ordering, R.id.bn_order);
        next(ordering, PickCarActivity.class);
        JsonObject order = post("/home/carOrderDetail", "orderId", user().getCarOrderId()).getAsJsonObject("data");
        assertEquals(10.0, order.get("insurance").getAsDouble(), 0);
    }

    @Test
    public void signingInWithAnOpenOrderLoadsItBeforeHomeWhichResumesTheWait() {
        reserve(SH001);
        String id = user().getCarOrderId();
        // signed out (the order stays on the server), then in again
        App.getInstance(login).clearUserInfo();
        login = signIn(VERIFIED_MOBILE);
        assertEquals(id, user().getCarOrderId());
        HomeActivity home = next(login, HomeActivity.class);
        assertEquals(id, App.getInstance(login).getOrderDetail().getOrderId());
        assertEquals("人民广场站", App.getInstance(login).getOrderDetail().getPickSiteName());
        next(home, PickCarActivity.class);
    }
}
