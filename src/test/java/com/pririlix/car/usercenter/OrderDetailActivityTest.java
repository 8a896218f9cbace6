package com.pririlix.car.usercenter;

import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J51 the trip map with its trace, whose fee row leads to invoicing. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest extends AppTestSupport {

    @Test
    public void theMapShowsAndTheFeeRowOpensInvoicing() {
        OrderDetailActivity map = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
        click(map, R.id.ll_acount);
        started(map, CreateInvoiceOne.class);
    }
}
