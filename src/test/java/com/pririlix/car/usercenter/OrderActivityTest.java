/*
 * Covers the trip list opened from the profile and a trip's detail, whose car number and amount
 * must match the tapped row. Nineteen seeded trips show the paging: a first page of 18, the 19th
 * loaded on scrolling, and a refresh that returns to 18. The last test checks the empty state of
 * each record list for an account without records, polling for server answers before every
 * assertion.
 */
package com.pririlix.car.usercenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.sharingcar.RefuelDetailActivity;
import com.pririlix.car.widget.recycler.NormalItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.Records;

/** J45 the trips list and a trip's detail; paging, and the record lists when there are none. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends AppTestSupport {

    /**
     * Requires both the adapter count and a laid-out child, because callers read getChildAt(0)
     * right after the wait.
     */
    private static void waitForRows(final RecyclerView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() >= count && list.getChildCount() > 0;
            }
        });
    }

    @Test
    public void aTripOfTheListOpensItsDetail() {
        started(signIn(VERIFIED_MOBILE), HomeActivity.class);
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        // The second menu row of the profile opens the trip list.
        click(me, R.id.clickable1);
        OrderActivity orders = next(me, OrderActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler);
        waitForRows(list, 1);
        View row = list.getChildAt(0);
        String carNo = ((TextView) row.findViewById(R.id.tv_carno)).getText().toString();
        String amount = ((TextView) row.findViewById(R.id.tv_amount)).getText().toString();
        row.performClick();
        final MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class);
        // The pay row is filled by a server answer; the wait keeps both assertions from reading
        // empty rows.
        final TextView pay = ((NormalItemView) detail.findViewById(R.id.normal_pay)).tvRight;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.length() > 0;
            }
        });
        assertEquals(carNo, ((NormalItemView) detail.findViewById(R.id.normal_amount)).tvRight.getText().toString());
        // The list prints "¥ 17.5" where the detail prints "17.5元"; stripping 元 and prefixing "¥ "
        // makes the two comparable.
        assertEquals(amount, "¥ " + pay.getText().toString().replace("元", ""));
    }

    @Test
    public void theNextPageLoadsAtTheEndAndARefreshStartsOver() {
        // Nineteen trips fill the first page of 18 and leave one for the second.
        Records.trips(server, "13700008201", 19);
        started(signIn("13700008201"), HomeActivity.class);
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler);
        waitForRows(list, 18);
        assertEquals(18, list.getAdapter().getItemCount());
        // Scrolling to the last row of the first page triggers the load of the next page.
        list.scrollToPosition(17);
        waitForRows(list, 19);
        assertEquals(19, list.getAdapter().getItemCount());
        // A refresh reloads from the first page, so the count drops back to 18.
        orders.onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 18;
            }
        });
    }

    /**
     * Builds the screen and polls until its empty layout is visible before reading the message.
     */
    private static void showsEmpty(Class<? extends Activity> screen, String text) {
        final Activity a = Robolectric.buildActivity(screen).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(text, ((TextView) a.findViewById(R.id.tv_empty)).getText().toString());
    }

    @Test
    public void withoutRecordsEachListSaysSo() {
        started(signIn("13700008202"), HomeActivity.class);
        showsEmpty(OrderActivity.class, "暂无订单记录");
        showsEmpty(IllegalActivity.class, "暂无违章记录");
        showsEmpty(RefuelDetailActivity.class, "暂无加油记录");
        // The trip picker and the invoice history have their own empty views with different ids,
        // so both are awaited in one poll.
        final CreateInvoiceOne one = Robolectric.buildActivity(CreateInvoiceOne.class).setup().get();
        final InvoiceHistory history = Robolectric.buildActivity(InvoiceHistory.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return one.findViewById(R.id.text).getVisibility() == View.VISIBLE
                        && history.findViewById(R.id.text_content).getVisibility() == View.VISIBLE;
            }
        });
    }
}
