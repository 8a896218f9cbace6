/*
 * Loads the signed-in user's coupons once, when the screen opens, and lists them all at once
 * without paging or pull-to-refresh. Each row shows name, amount, expiry date and a status label;
 * an empty reply shows the tv_empty note.
 */
package com.pririlix.car.usercenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.Coupon;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.BaseViewHolder;
import com.pririlix.car.widget.recycler.RecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券: the signed-in user's coupons, or an empty note when there are none.
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Labels indexed by the coupon's status code: 0 unused, 1 used, 2 expired; a code outside 0 to
     * 2 has no label.
     */
    private static final String[] STATUS = {"未使用", "已使用", "已过期"};

    private RecyclerAdapter<Coupon> adp;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        fillText(R.id.title, "我的优惠券");
        $(R.id.title_back).setOnClickListener(this);

        RecyclerView recycler = $(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adp = new RecyclerAdapter<Coupon>(this, R.layout.item_coupon) {
            @Override
            protected void convert(BaseViewHolder helper, Coupon item) {
                helper.setText(R.id.coupon_name, item.getName());
                helper.setText(R.id.coupon_amount, "¥" + item.getAmount());
                // Expiry is a millisecond time stamp shown as a date only.
                helper.setText(R.id.coupon_expire, "有效期至 " + dateFormat.format(new Date(item.getExpireTime())));
                helper.setText(R.id.coupon_status, STATUS[item.getStatus()]);
            }
        };
        recycler.setAdapter(adp);
        // The list is fetched only here, once per screen opening.
        request();
    }

    private void request() {
        User user = App.getInstance(this).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/user/coupons");
        map.put(CM.USER_ID, user.getUserId());
        map.put(CM.TOKEN, user.getToken());
        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    List<Coupon> list = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<Coupon>>() {
                    }.getType());
                    // The empty note follows the list: shown for no coupons, hidden otherwise.
                    showView(R.id.tv_empty, list.isEmpty());
                    // The rows replace any already present, and false marks the list as having no
                    // further page.
                    adp.onLoadSuccess(list, true, false);
                } else {
                    // On failure the adapter's error state is shown, the empty note is left as it
                    // was, and no retry is made here.
                    adp.onLoadError();
                }
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
