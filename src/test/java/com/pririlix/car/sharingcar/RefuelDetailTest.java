/*
 * Seeds the server through Records with one finished trip carrying eighteen refuel records and one
 * order in use carrying a single record, then signs in as that user. From MeActivity it opens the
 * full list, which loads in pages, follows the oldest record to its detail, its photo dialog and
 * its trip. From CarRefuelActivity it opens the list for the current order alone. The in-use car
 * is returned at the end because later tests use it.
 */
package com.pririlix.car.sharingcar;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.usercenter.MeActivity;
import com.pririlix.car.usercenter.MyOrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Records;

/** J49 the refuel records, all (a row of the second page too) or the current order's, and a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class RefuelDetailTest extends AppTestSupport {

    /**
     * Waits until the adapter's count and the number of laid-out child views both equal count, so
     * rows can be read by child index; it then returns the list.
     */
    private static RecyclerView rows(android.app.Activity a, final int count) {
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
        return list;
    }

    /**
     * Reads the text of a TextView found under the given view.
     */
    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void allRecordsOrTheCurrentOrdersOpenTheirDetail() {
        // The trip gets 1 + 17 = 18 records and the in-use order gets 1, so the full list holds
        // 19.
        String mobile = "13700008301";
        int trip = Records.trips(server, mobile, 1);
        Records.refuel(server, mobile, trip, 100, "加满");
        for (int i = 0; i < 17; i++) Records.refuel(server, mobile, trip, 20, "补油");
        int inUse = Records.inUse(server, mobile);
        Records.refuel(server, mobile, inUse, 50, "行程中加油");
        started(signIn(mobile), HomeActivity.class);

        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        click(me, R.id.clickable7);
        RefuelDetailActivity all = next(me, RefuelDetailActivity.class);
        RecyclerView list = (RecyclerView) all.findViewById(R.id.recycler);
        // Before any scrolling the adapter holds 18 items, and its first row is the newest record,
        // the 50.0 one from the in-use order.
        waitFor(() -> list.getAdapter().getItemCount() == 18);
        assertEquals("50.0元", text(list.getChildAt(0), R.id.tv_amount));
        list.scrollToPosition(17); // the last row asks for the second page: the oldest record
        waitFor(() -> list.getAdapter().getItemCount() == 19);
        list.scrollToPosition(18);
        settle();
        // Position 18 is the last row after the second page arrives, the oldest record: the 100
        // full-tank one from the first trip.
        list.findViewHolderForAdapterPosition(18).itemView.performClick();
        MyRefuelDetailActivity detail = next(all, MyRefuelDetailActivity.class);
        assertEquals("100.0元", text(detail.getWindow().getDecorView(), R.id.tv_fefuel_amount));
        assertEquals("沪A10006", text(detail.getWindow().getDecorView(), R.id.tv_carNo));
        click(detail, R.id.ll_show);
        Dialog pictures = ShadowDialog.getLatestDialog();
        assertEquals("加满", text(pictures.findViewById(R.id.pictures), R.id.tv_describe));
        // The dialog shows that record's description together with two child views under its
        // pictures container.
        assertEquals(2, ((ViewGroup) pictures.findViewById(R.id.pictures)).getChildCount());
        click(detail, R.id.normal_order_detail);
        Intent trip1 = started(detail, MyOrderDetailActivity.class);
        // The trip detail is opened with the trip's numeric id passed as a string extra named
        // orderid.
        assertEquals(String.valueOf(trip), trip1.getStringExtra("orderid"));

        CarRefuelActivity refuel = Robolectric.buildActivity(CarRefuelActivity.class).setup().get();
        click(refuel, R.id.title_righttext);
        // Only the in-use order's single record is listed here, not the trip's eighteen.
        RecyclerView byOrder = rows(next(refuel, RefuelDetailByOrderActivity.class), 1);
        assertEquals("行程中加油", text(byOrder.getChildAt(0), R.id.tv_describe));
        // the car is returned, free again for the other tests
        post("/home/returnCar", "id", String.valueOf(inUse), "returnSite", "BJ001");
    }
}
