/*
 * Drives the wallet, deposit, top-up and refund screens against the test server, with the Alipay
 * and WeChat SDKs stubbed through static answers on PayTask and WXAPIFactory. A test sets a paid
 * answer and the @After method restores the unpaid ones, so no answer carries over into the next
 * test. open() signs in and keeps the wallet's controller in a field. reopened() uses that field
 * to pause and resume the wallet and read its refreshed rows, while wallet() reads the server's
 * own state. The tests check that payments count only when the stub answers paid, that a trade is
 * applied once, and that refunds cannot be requested twice.
 */
package com.pririlix.car.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.AppTestSupport;
import com.pririlix.car.MainActivity;
import com.pririlix.car.R;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.widget.recycler.NormalItemView;
import com.pririlix.car.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * J30 the wallet, J31 the deposit (Alipay, WeChat), J32 its refund, J33 the balance refund, J34
 * the top-up; payments count only when the cashier says paid, and once; the refund guards.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWalletTest extends AppTestSupport {

    /** Alipay's answer to a paid order: status 9000, the result naming the order's trade. */
    static final PayTask.Answer ALIPAY_PAID = orderInfo -> {
        // Builds the three keys a pay result carries: status, result body and memo.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        // Cuts the biz_content parameter out of the order string, URL-decodes it, and embeds it as
        // the trade response, so the result names the trade the app sent. If no biz_content is
        // present the regex does not match and the whole string is decoded.
        result.put("result", "{\"alipay_trade_app_pay_response\":" + URLDecoder.decode(orderInfo.replaceAll(".*biz_content=([^&]*).*", "$1"), StandardCharsets.UTF_8) + "}");
        result.put("memo", "");
        return result;
    };

    /**
     * Set by open() and read by reopened(); it is null until open() runs.
     */
    private ActivityController<MyWalletActivity> wallet;

    @After
    public void unpaid() {
        // Runs after every test so the paid answers set inside the tests do not reach the next
        // one.
        PayTask.answer = PayTask.UNPAID;
        WXAPIFactory.payAnswer = WXAPIFactory.UNPAID;
    }

    @Test
    public void aNewUserHasAnEmptyWalletAndNothingToRefund() {
        MyWalletActivity w = open("13700000001");
        assertEquals("0.0", text(w, R.id.myaccount));
        assertEquals("未交纳，点击交纳", right(w, R.id.mydeposit));
        assertEquals("退余额", right(w, R.id.backaccount));
        click(w, R.id.backaccount);
        // With a zero balance the refund is refused by a toast, before any dialog is shown.
        assertEquals("您的余额不足，无法退款", lastToast());
    }

    @Test
    public void aWalletTheServerRefusesShowsTheAccountKeptOnThePhone() {
        started(signIn("13700000009"), HomeActivity.class);
        // The session is ended on the server only, so the wallet request is refused while the
        // phone still holds the account.
        post("/user/logout"); // the session ends on the server, say on another phone
        MyWalletActivity w = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // Lets the refused request finish; the screen then falls back to the locally kept balance
        // of 0.0.
        settle();
        assertEquals("0.0", text(w, R.id.myaccount));
    }

    @Test
    public void aDepositIsPaidThroughAlipayOnlyWhenAlipaySaysPaid() {
        DepositActivity deposit = deposit(open("13700000002"));
        assertEquals("1500.0元", text(deposit, R.id.recharge_amount));
        // With the default unpaid answer the payment is reported as cancelled, and the server's
        // deposit status stays 0.
        click(deposit, R.id.pay_btn);
        waitFor(() -> "取消支付".equals(lastToast()));
        assertEquals(0, wallet().get("carDepositStatus").getAsInt());

        PayTask.answer = ALIPAY_PAID;
        click(deposit, R.id.pay_btn);
        waitFor(deposit::isFinishing);
        assertEquals("充值成功", lastToast());
        // Only the paid answer sets the deposit status, both on the phone's user and on the
        // server.
        assertEquals(1, App.getInstance(deposit).getCurrentUser().getCarDepositStatus());
        assertEquals(1500, wallet().get("carDeposit").getAsDouble(), 0);
        assertEquals("1500.0元，退押金", reopened(R.id.mydeposit));
    }

    @Test
    public void aDepositOpenedBeforeTheCityIsKnownChargesTheAmountItShows() {
        started(signIn("13700000006"), HomeActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The deposit is opened from the main screen right after start, before a city is known.
        // The amount charged must equal the amount shown.
        click(main, R.id.notice8);
        DepositActivity deposit = next(main, DepositActivity.class);
        String shown = text(deposit, R.id.recharge_amount);
        PayTask.answer = ALIPAY_PAID;
        click(deposit, R.id.pay_btn);
        waitFor(deposit::isFinishing);
        assertEquals(shown, wallet().get("carDeposit").getAsDouble() + "元");
    }

    @Test
    public void aDepositRowTappedTwiceOpensOneDepositScreen() {
        MyWalletActivity w = open("13700000008");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // One direct performClick and one click helper tap make two taps. started() consumes the
        // single start, and the null check below proves there was no second one.
        w.findViewById(R.id.mydeposit).performClick();
        click(w, R.id.mydeposit);
        started(w, DepositActivity.class);
        settle();
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    @Test
    public void aDepositPaidThroughWeChatIsRefundedOnRequest() {
        MyWalletActivity w = open("13700000003");
        DepositActivity deposit = deposit(w);
        click(deposit, R.id.wechat_relative);
        // A stub answer of 0 is treated as paid. The WeChat flow then goes through
        // WXPayEntryActivity before the deposit screen finishes.
        WXAPIFactory.payAnswer = req -> 0;
        click(deposit, R.id.pay_btn);
        next(deposit, WXPayEntryActivity.class);
        waitFor(deposit::isFinishing);
        assertEquals("1500.0元，退押金", reopened(R.id.mydeposit));

        click(w, R.id.mydeposit);
        // Confirms the refund in the dialog that the deposit row opens once a deposit is paid.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor(() -> "您已申请退款，请耐心等待".equals(lastToast()));
        assertEquals("押金退款中，请耐心等待", right(w, R.id.mydeposit));
        // After the refund request, both the live row and a fresh read from the server show the
        // refund in progress, and a further tap only shows a toast.
        assertEquals("申请退款中", reopened(R.id.mydeposit));
        click(w, R.id.mydeposit);
        assertEquals("您的押金正在退款中，请耐心等待", lastToast());
    }

    @Test
    public void aTopUpThroughWeChatIsAppliedOnce() {
        RechargeActivity recharge = recharge(open("13700000004"));
        assertEquals("13700000004", text(recharge, R.id.user_phone));
        click(recharge, R.id.count_300);
        click(recharge, R.id.wechat_relative);
        WXAPIFactory.payAnswer = req -> 0;
        click(recharge, R.id.pay_btn);
        Intent paid = started(recharge, WXPayEntryActivity.class);
        // The payment entry screen is built from the intent the recharge screen started, the way
        // WeChat would deliver its result.
        Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup();
        waitFor(recharge::isFinishing);
        assertEquals(300, App.getInstance(recharge).getCurrentUser().getBalance(), 0);
        assertEquals("300.0", reopened(R.id.myaccount));

        // WeChat hands the same result back again: the trade is not paid twice
        Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup();
        settle();
        assertEquals(300, wallet().get("balance").getAsDouble(), 0);
        assertEquals(300, App.getInstance(recharge).getCurrentUser().getBalance(), 0);
    }

    @Test
    public void aTopUpScreenLeftEarlierDoesNotReportTheNextPayment() {
        MyWalletActivity w = open("13700000007");
        click(w, R.id.insert_account);
        ActivityController<RechargeActivity> left = Robolectric.buildActivity(RechargeActivity.class,
                started(w, RechargeActivity.class)).setup();
        click(left.get(), R.id.wechat_relative);
        click(left.get(), R.id.pay_btn);
        // The first screen's payment gets the default unpaid answer; the screen is then fully
        // destroyed.
        started(left.get(), WXPayEntryActivity.class); // WeChat answers unpaid
        left.pause().stop().destroy();

        RechargeActivity recharge = recharge(w);
        click(recharge, R.id.count_300);
        click(recharge, R.id.wechat_relative);
        WXAPIFactory.payAnswer = req -> 0;
        click(recharge, R.id.pay_btn);
        next(recharge, WXPayEntryActivity.class);
        waitFor(recharge::isFinishing);
        settle();
        // A balance of 300 rather than 600 shows that the destroyed screen did not also credit the
        // second, paid trade.
        assertEquals(300, wallet().get("balance").getAsDouble(), 0);
    }

    @Test
    public void aToppedUpBalanceIsRefundedOnRequest() {
        MyWalletActivity w = open("13700000005");
        RechargeActivity recharge = recharge(w);
        PayTask.answer = ALIPAY_PAID;
        // No amount is tapped, so the screen's default is paid, which the wallet then reads as
        // 1000.0.
        click(recharge, R.id.pay_btn);
        waitFor(recharge::isFinishing);
        assertEquals("1000.0", reopened(R.id.myaccount));

        click(w, R.id.backaccount);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor(() -> "退款中".equals(right(w, R.id.backaccount)));
        // The server records the refund request as status 1, and a further tap is answered with a
        // toast only.
        assertEquals(1, wallet().get("balanceRefundStatus").getAsInt());
        click(w, R.id.backaccount);
        assertEquals("余额正在退款中，请耐心等待", lastToast());
    }

    /** Signed in as a new user, the wallet once its answer is shown. */
    private MyWalletActivity open(String mobile) {
        started(signIn(mobile), HomeActivity.class);
        wallet = Robolectric.buildActivity(MyWalletActivity.class).setup();
        final MyWalletActivity w = wallet.get();
        // The deposit row is filled last from the wallet answer, so a non-empty right text means
        // the screen has been answered.
        waitFor(() -> right(w, R.id.mydeposit).length() > 0);
        return w;
    }

    /** The wallet's row or text once it is shown again (back from another screen) and answered. */
    private String reopened(final int id) {
        final MyWalletActivity w = wallet.get();
        ((NormalItemView) w.findViewById(R.id.mydeposit)).tvRight.setText("");
        wallet.pause().resume();
        waitFor(() -> right(w, R.id.mydeposit).length() > 0);
        // The balance is a plain TextView; the other rows are NormalItemViews read from their
        // right text.
        return id == R.id.myaccount ? text(w, id) : right(w, id);
    }

    private DepositActivity deposit(MyWalletActivity w) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(w, R.id.mydeposit);
        return next(w, DepositActivity.class);
    }

    private RechargeActivity recharge(MyWalletActivity w) {
        click(w, R.id.insert_account);
        return next(w, RechargeActivity.class);
    }

    private JsonObject wallet() {
        // Posts with the current session and returns the server's wallet fields, such as balance,
        // carDeposit and the status values.
        return post("/account/mywallet").getAsJsonObject("data");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Casts to NormalItemView, so the id must name one of the wallet's rows.
     */
    static String right(Activity a, int id) {
        return ((NormalItemView) a.findViewById(id)).tvRight.getText().toString();
    }
}
