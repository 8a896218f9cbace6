package com.pririlix.car.sharingcar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.usercenter.AccountDetailAdapter;
import com.pririlix.car.usercenter.MyOrderDetailActivity;
import com.pririlix.car.usercenter.MyWalletActivity;
import com.pririlix.car.usercenter.WalletDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * J29 settle an order awaiting payment from the balance, and the payment-finished screen; while
 * the order is open the wallet refuses both refunds; a second tap on pay charges nothing; the
 * payment heads the consumption details (J35).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest extends AppTestSupport {

    @Test
    public void anOrderAwaitingPaymentIsPaidFromTheBalanceOnce() {
        Activity login = signIn(VERIFIED_MOBILE);
        started(login, HomeActivity.class);
        User user = App.getInstance(login).getCurrentUser();
        user.setCity("上海市"); // the fix the splash screen stores
        // reserve, pick up and return a car through the server, keeping the order as the rental screens do
        JsonObject car = null;
        for (int i = 1; car == null; i++) {
            JsonArray cars = post("/home/getcarsbysite", "siteNo", "SH00" + i).getAsJsonArray("data");
            if (cars.size() > 0) car = cars.get(0).getAsJsonObject();
        }
        String site = car.get("carSite").getAsString();
        String orderId = post("/home/createCarOrder", "carPlateNo", car.get("carPlateNo").getAsString(),
                "pickSite", site).getAsJsonObject("data").get("orderId").getAsString();
        user.setCarOrderId(orderId);
        post("/home/pickCar", "id", orderId);
        post("/home/returnCar", "id", orderId, "returnSite", site);
        user.setCarOrderStatus(2);

        // the refund guards: the trip is not over
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        click(wallet, R.id.backaccount);
        assertEquals("请先结束当前行程", lastToast());
        click(wallet, R.id.mydeposit);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals("请先结束当前行程", lastToast());

        final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        final TextView money = (TextView) pay.findViewById(R.id.order_money);
        waitFor(() -> money.getText().length() > 0);
        JsonObject detail = post("/home/carOrderDetail", "orderId", orderId).getAsJsonObject("data");
        float total = detail.get("amount").getAsFloat() + detail.get("insurance").getAsFloat();
        assertEquals(Math.round(total * 100) / 100.0 + "元", money.getText().toString());
        double balance = user.getBalance();
        click(pay, R.id.caruse_btn);
        PayFinishActivity finish = next(pay, PayFinishActivity.class); // on top of home
        started(pay, HomeActivity.class);
        assertEquals(String.valueOf(total), ((TextView) finish.findViewById(R.id.order_money)).getText().toString());
        assertEquals(Math.round((balance - total) * 100) / 100.0, user.getBalance(), 0.001);
        assertEquals(user.getBalance(), post("/account/mywallet").getAsJsonObject("data").get("balance").getAsDouble(), 0);
        assertEquals("", user.getCarOrderId());

        // pay tapped again: nothing left to settle, the balance stays, home
        click(pay, R.id.caruse_btn);
        started(pay, HomeActivity.class);
        assertEquals(user.getBalance(), post("/account/mywallet").getAsJsonObject("data").get("balance").getAsDouble(), 0);

        click(finish, R.id.show_details);
        assertEquals(orderId, started(finish, MyOrderDetailActivity.class).getStringExtra("orderid"));

        // the payment heads the consumption details
        WalletDetailActivity details = Robolectric.buildActivity(WalletDetailActivity.class).setup().get();
        ViewPager pager = (ViewPager) details.findViewById(R.id.viewPager);
        final RecyclerView trips = (RecyclerView) ((AccountDetailAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recycler);
        waitFor(() -> trips.getChildCount() > 0);
        assertEquals("-" + Math.round(total * 100) / 100.0 + "元", ((TextView) trips.getChildAt(0).findViewById(R.id.cost)).getText().toString());
    }
}
