/*
 * Shows one refuel record passed in the "item" extra: remark, plate, time, fuel levels before and
 * after, and amount. The invoice images appear in a horizontal RecyclerView through OrderAdapter.
 * Tapping an invoice or the ll_show row opens ShowPicture with the full invoice array and remark.
 * The order detail row opens MyOrderDetailActivity with the record's order id.
 */
package com.pririlix.car.sharingcar;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.Refuel;
import com.pririlix.car.bean.User;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.usercenter.MyOrderDetailActivity;
import com.pririlix.car.usercenter.OrderAdapter;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.NormalItemView;
import com.pririlix.car.widget.recycler.ShowPicture;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 加油详情
 */
public class MyRefuelDetailActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecycler;

    private NormalItemView normal_distance, normal_time, normal_photo, normal_detail, normal_desc, normal_order_detail;
    private ArrayList<String> list;
    private NormalItemView normal_amount, normal_pay, normal_insurance;
    private Button bt_price_rule;
    private View ll_show;
    private TextView tv_describe, tv_carNo;
    private Refuel item;
    private Bundle bundle;
    private String orderid;
    private TextView tv_time;
    private TextView tv_fefuel_amount;
    private TextView tv_before_refuel;
    private TextView tv_after_refuel;
    private int orderId;
    private String[] invoiceList;
    private User user;
    String url;
    /**
     * Formats createTime with the default locale and time zone; used once, on the main thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_refuel_detail_activity);
        $(R.id.title_back).setOnClickListener(this);
        fillText(R.id.title, "加油详情");
        normal_photo = (NormalItemView) findViewById(R.id.normal_phonto);
        normal_detail = (NormalItemView) findViewById(R.id.normal_detail);
        normal_desc = (NormalItemView) findViewById(R.id.normal_desc);
        normal_order_detail = (NormalItemView) findViewById(R.id.normal_order_detail);
        ll_show = findViewById(R.id.ll_show);
        ll_show.setOnClickListener(this);
        normal_order_detail.setOnClickListener(this);
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        // Hides dividers and right arrows on the item rows for this screen.
        normal_photo.divider.setVisibility(View.GONE);
        normal_order_detail.divider.setVisibility(View.GONE);
        normal_detail.imgRight.setVisibility(View.GONE);
        normal_desc.imgRight.setVisibility(View.GONE);
        user = App.getInstance(this).getCurrentUser();
        mRecycler = (RecyclerView) findViewById(R.id.recycler_invoice);
        mRecycler.setOnClickListener(this);
        tv_time = (TextView) findViewById(R.id.tv_time); //加油时间
        tv_fefuel_amount = (TextView) findViewById(R.id.tv_fefuel_amount);//加油总价
        tv_carNo = (TextView) findViewById(R.id.tv_carNo);
        tv_before_refuel = (TextView) findViewById(R.id.tv_before_refuel);
        tv_after_refuel = (TextView) findViewById(R.id.tv_after_refuel);
        mRecycler.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));

        // The caller must pass a Refuel under "item"; without it the next line throws a
        // NullPointerException.
        item = getIntent().getParcelableExtra("item");
        // invoiceList must be non-null because both the loop and the adapter read it.
        invoiceList = item.getInvoiceList();
        list = new ArrayList<>();
        list.clear();
        for (int i = 0; i < invoiceList.length; i++) {
            list.add(invoiceList[i]);
        }
        tv_describe.setText(item.getRemark());
        tv_carNo.setText(item.getCarPlateNo());
        // createTime goes to Date(long), so it is taken as milliseconds since the epoch.
        tv_time.setText(dateFormat.format(new Date(item.getCreateTime())));
        // Units are appended as text: 12.5 litres shows "12.5L" and an amount of 300 shows "300元".
        tv_before_refuel.setText(item.getBeforeFuel() + "L");
        tv_after_refuel.setText(item.getAfterFuel() + "L");
        tv_fefuel_amount.setText(item.getAmount() + "元");
        // Kept so the order detail row can pass it on.
        orderId = item.getOrderId();
        OrderAdapter orderAdapter = new OrderAdapter(invoiceList, this, user);
        orderAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is ignored, so any invoice opens the viewer over the whole
                // array.
                ShowPicture showPicture = new ShowPicture(MyRefuelDetailActivity.this, invoiceList, user, item.getRemark());
                showPicture.show();
            }
        });
        mRecycler.setAdapter(orderAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.ll_show:
                ShowPicture showPicture = new ShowPicture(this, invoiceList, user, item.getRemark());
                showPicture.show();
                break;
            case R.id.normal_order_detail:
                bundle = new Bundle();
                // Sent as a string under "orderid"; an order id of 42 is passed as "42".
                bundle.putString("orderid", orderId + "");
                YUtils.startActivity(this, MyOrderDetailActivity.class, bundle);
                break;
        }
    }
}
