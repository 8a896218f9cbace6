/*
 * Confirmation screen shown after an invoice is issued, holding the "invoiceId" extra (-1 if
 * absent). Tapping the detail link opens InvoiceDetailActivity with that id and finishes this
 * screen, so Back skips past it.
 */
package com.pririlix.car.usercenter;

import android.os.Bundle;
import android.view.View;

import com.pririlix.car.R;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.YUtils;

public class InvoiceSuccessActivity extends BaseActivity implements View.OnClickListener{

    private int invoiceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_invoicesuccess);
        invoiceId=getIntent().getIntExtra("invoiceId",-1);
        init();
    }

    private void init(){
        fillText(R.id.title,"开票成功");
        $(R.id.title_back).setOnClickListener(this);
        $(R.id.show_detail).setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.show_detail:
                Bundle b=new Bundle();
                b.putInt("invoiceId",invoiceId);
                YUtils.startActivity(this,InvoiceDetailActivity.class,b);
                // Finished after the launch so the confirmation is not returned to from the detail
                // screen.
                finish();
                break;

        }
    }
}
