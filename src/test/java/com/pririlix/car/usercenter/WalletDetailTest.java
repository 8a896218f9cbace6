/*
 * Signs in, then posts six 300.0 top-up orders and answers each one as paid through
 * MyWalletTest.ALIPAY_PAID. It then posts one more order that is never paid and opens the
 * transaction details from the wallet screen. The consumption tab must show its empty-state text.
 * The top-up list must end with exactly six rows once the next page has been requested, so neither
 * the unpaid order nor a repeated row may appear.
 */
package com.pririlix.car.usercenter;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J35 the transaction details: no trips paid yet, and every paid top-up once, across pages. */
@RunWith(RobolectricTestRunner.class)
public class WalletDetailTest extends AppTestSupport {

    @Test
    public void eachTopUpIsListedOnceAndNoTripYet() {
        LoginActivity login = signIn("13700000006");
        started(login, HomeActivity.class);
        // six top-ups paid through Alipay: more than a page holds
        for (int i = 0; i < 6; i++) {
            // The order string returned in data is passed to the Alipay answer, and the result it
            // gives is posted back with resultStatus 9000 as the success for that order.
            String order = post("/account/recharge", "amount", "300.0", "payType", "0").get("data").getAsString();
            post("/account/tradeAppPayResponse", "type", "0", "resultStatus", "9000",
                    "result", MyWalletTest.ALIPAY_PAID.pay(order).get("result"));
        }
        post("/account/recharge", "amount", "800.0", "payType", "0"); // cancelled in the cashier: never paid
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        click(wallet, R.id.title_righttext);
        WalletDetailActivity details = next(wallet, WalletDetailActivity.class);
        ViewPager pager = (ViewPager) details.findViewById(R.id.viewPager);
        assertEquals("消费明细", pager.getAdapter().getPageTitle(0));
        // Tab 0 holds consumption and tab 1 holds top-ups; both views are taken now and then
        // polled, because their content arrives after setup.
        final View consumed = ((AccountDetailAdapter) pager.getAdapter()).getItem(0).getView();
        final View toppedUp = ((AccountDetailAdapter) pager.getAdapter()).getItem(1).getView();
        waitFor(() -> consumed.findViewById(R.id.isEmpty_show).getVisibility() == View.VISIBLE);
        assertEquals("暂无消费记录", ((TextView) consumed.findViewById(R.id.text_content)).getText().toString());

        final RecyclerView list = (RecyclerView) toppedUp.findViewById(R.id.recycler);
        // The check uses >= 6 because the first page alone may already hold six rows; the exact
        // count is asserted only after the next page has loaded.
        waitFor(() -> list.getAdapter().getItemCount() >= 6);
        list.scrollToPosition(5); // the last row asks for the next page
        settle();
        // Exactly 6: the extra page must add nothing, so a duplicated row or the unpaid 800.0
        // order would fail here.
        assertEquals(6, list.getAdapter().getItemCount());
        // Child 0 is the first row still on screen after the scroll; every paid top-up was 300.0,
        // so it reads +300元 whichever row that is.
        assertEquals("+300元", ((TextView) list.getChildAt(0).findViewById(R.id.cost)).getText().toString());
        assertEquals("支付宝充值", ((TextView) list.getChildAt(0).findViewById(R.id.deal_type)).getText().toString());
    }
}
