/*
 * Checks CouponActivity, the list of the signed-in user's coupons. The verified user, coming from
 * the home screen's title button, sees two coupons, one usable and one expired. A freshly
 * signed-in number, with the activity built directly, sees the empty note and no rows. Each test
 * waits on the laid-out views, since the list loads from the server.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** J12 see my coupons: the signed-in user's coupons, usable or expired, or an empty note. */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest extends AppTestSupport {

    /**
     * The coupon screen is reached from the home screen's title-bar icon.
     */
    @Test
    public void theCouponButtonListsTheUsersCouponsWithTheirState() {
        HomeActivity home = next(signIn(VERIFIED_MOBILE), HomeActivity.class);
        click(home, R.id.title_right_iv);
        final CouponActivity coupons = next(home, CouponActivity.class);
        final RecyclerView list = (RecyclerView) coupons.findViewById(R.id.recycler);
        // Two laid-out rows mean the list has loaded and the empty note should be hidden.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        assertEquals(View.GONE, coupons.findViewById(R.id.tv_empty).getVisibility());
        assertEquals("新用户专享券", text(list.getChildAt(0), R.id.coupon_name));
        assertEquals("¥10.0", text(list.getChildAt(0), R.id.coupon_amount));
        // The expiry date is today plus 30 days, formatted yyyy-MM-dd; the L suffix matters
        // because 30 × 86,400,000 = 2,592,000,000 ms would overflow an int.
        assertEquals("有效期至 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L)),
                text(list.getChildAt(0), R.id.coupon_expire));
        assertEquals("未使用", text(list.getChildAt(0), R.id.coupon_status));
        assertEquals("已过期", text(list.getChildAt(1), R.id.coupon_status));
    }

    /**
     * The activity is built straight away after signing in, without going through the home screen.
     */
    @Test
    public void aNewAccountSeesTheEmptyNote() {
        signIn("13904000001");
        final CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coupons.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE;
            }
        });
        // With the empty note showing, the list must have no rows.
        assertEquals(0, ((RecyclerView) coupons.findViewById(R.id.recycler)).getChildCount());
    }

    /**
     * Reads the text of a TextView found under a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
