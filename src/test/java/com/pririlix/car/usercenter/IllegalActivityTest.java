/*
 * Signs in as the verified user, opens the violations list from MeActivity, and checks the first
 * two rows' content, status, plate and amount along with the total count of three. The test waits
 * until two rows are laid out before reading anything.
 */
package com.pririlix.car.usercenter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;
import com.pririlix.car.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J48 the traffic violations of the account, newest first, open or dealt with. */
@RunWith(RobolectricTestRunner.class)
public class IllegalActivityTest extends AppTestSupport {

    /**
     * Reads the text of a TextView found under a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theViolationsShowWithTheirStatus() {
        started(signIn(VERIFIED_MOBILE), HomeActivity.class);
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        // The second clickable entry on the Me screen opens IllegalActivity.
        click(me, R.id.clickable2);
        final RecyclerView list = (RecyclerView) next(me, IllegalActivity.class).findViewById(R.id.recycler);
        // Only two rows need to be laid out to be read; the adapter's count of three covers the
        // full list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() >= 2;
            }
        });
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("违反禁令标志指示", text(first, R.id.tv_illegal_content));
        assertEquals("未处理", text(first, R.id.tv_status));
        // The plate row shows a label, two spaces and then the plate number.
        assertEquals("车牌:  沪A10003", text(first, R.id.tv_carno));
        assertEquals("100.0", text(first, R.id.tv_amount));
        assertEquals("已处理", text(second, R.id.tv_status));
    }
}
