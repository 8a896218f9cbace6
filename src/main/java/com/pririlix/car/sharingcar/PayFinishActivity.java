/*
 * Shows the paid fee and lets the user open the order's details. onCreate reads the fee and
 * orderid extras that OrderPayActivity puts in its bundle.
 */
package com.pririlix.car.sharingcar;

import android.os.Bundle;
import android.view.View;

import com.pririlix.car.R;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.usercenter.MyOrderDetailActivity;
import com.pririlix.car.utils.YUtils;

/**
 * 支付完成界面
 */
public class PayFinishActivity extends BaseActivity implements View.OnClickListener {

    private String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payfinish);
        $(R.id.title_back).setVisibility(View.GONE);
        findViewById(R.id.choose_pay_type);
        fillText(R.id.title, "支付成功");
        orderid=getIntent().getStringExtra("orderid");
        $(R.id.sure_btn).setOnClickListener(this);
        $(R.id.show_details).setOnClickListener(this);
        String fee = getIntent().getStringExtra("fee");
        // fee is shown as passed, a plain rounded number with no unit.
        fillText(R.id.order_money,fee);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_btn:
                // Closes only this screen; the home screen started just before it lies beneath.
                finish();
                break;
            case R.id.show_details:
                Bundle bundle = new Bundle();
                // Passes the order id on under the same orderid key.
                bundle.putString("orderid",orderid);
                YUtils.startActivity(this,  MyOrderDetailActivity.class,bundle);
                break;
        }
    }
}
