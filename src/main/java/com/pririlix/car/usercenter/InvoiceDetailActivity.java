/*
 * Shows one invoice's details, looked up by the id passed as the "invoiceId" extra. onCreate wires
 * the click handlers, then getDetail posts the id with the user's credentials and, on success,
 * setAllText fills the fields from the parsed InvoiceBean. The title-bar text opens the dialer
 * with the service number kept in preferences, and the second item opens ContainOrderActivity with
 * the same id under the key "id"; the other two clickable views only show a toast.
 */
package com.pririlix.car.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.AcceptDetail;
import com.pririlix.car.bean.InvoiceBean;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class InvoiceDetailActivity extends BaseActivity implements View.OnClickListener{

    private int invoiceId;
    private TextView title_righttext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layaout_invoicedetail);
        // -1 when the extra is absent; that value is still sent to the server.
        invoiceId=getIntent().getIntExtra("invoiceId",-1);
        init();
        getDetail(invoiceId);


    }

    private void init() {
        title_righttext= (TextView) $(R.id.title_righttext);
        title_righttext.setVisibility(View.VISIBLE);
        title_righttext.setText("客服");
        title_righttext.setOnClickListener(this);
        $(R.id.title_back).setOnClickListener(this);
        $(R.id.item1).setOnClickListener(this);
        $(R.id.button).setOnClickListener(this);
        $(R.id.item2).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.title_righttext:
                // Number comes from preferences; if unset the dialer opens with just "tel:" and no
                // digits.
                Intent it = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.ServiceNumber,"")));
                // NEW_TASK launches the dialer as its own task.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                break;
            case R.id.button:
                ToastUtils.showLong(this,"你点击了重来发票");
                break;

            case R.id.item1:
                ToastUtils.showLong(this,"你点击了查看发票详情");
                break;

            case R.id.item2:
                Bundle b=new Bundle();
                b.putInt("id",invoiceId);
                YUtils.startActivity(this, ContainOrderActivity.class,b);
                break;
          default:break;
        }

    }
    /**
     * A failed response only shows a toast; the screen keeps its empty fields.
     */
    private void getDetail(int invoiceId) {
        User user = App.getInstance(this).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/home/showInvoicesDetail");
        map.put("invoiceId",invoiceId+"");
        map.put(CM.USER_ID,user.getUserId());
        map.put(CM.TOKEN,user.getToken());
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    InvoiceBean bean = YUtils.fromJson(json.get(CM.Data), InvoiceBean.class);
                    setAllText(bean);
                } else {
                    ToastUtils.showShort(InvoiceDetailActivity.this,"发票详情获取失败");
                }
            }
        });
    }

    /**
     * Fills every field from one response; the shipping block is shown only for paper-type
     * invoices.
     */
    private void setAllText(InvoiceBean bean) {
        // invoiceType 1 reveals the shipping block; any other type leaves it as the layout defines
        // it.
        if(bean.getInvoiceType()==1){
            $(R.id.show1).setVisibility(View.VISIBLE);
            AcceptDetail acceptDetail=bean.getShipId();
            // With no shipping record the block is still shown but its four fields stay unfilled.
            if(acceptDetail!=null){
                ((TextView)$(R.id.frag_et4)).setText(acceptDetail.getReceiver());
                ((TextView)$(R.id.frag_et5)).setText(acceptDetail.getContactNo());
                ((TextView)$(R.id.city)).setText(acceptDetail.getDistrict());
                ((TextView)$(R.id.frag_et6)).setText(acceptDetail.getAddress());
            }
        }
        // status 0 is pending; any other value is treated as issued.
        fillText(R.id.title,bean.getStatus()==0?"待开票":"已开票");
        // A pending invoice has nothing to view yet, so the view-detail item and its view1
        // neighbour are hidden.
        if(bean.getStatus()==0){
            $(R.id.item1).setVisibility(View.GONE);
            $(R.id.view1).setVisibility(View.GONE);
        }
        ((TextView)$(R.id.item1_timer)).setText(bean.getInvoiceTime());
        ((TextView)$(R.id.email)).setText(bean.getEmail());
        ((TextView)$(R.id.dialog_tv1)).setText(bean.getTitle());
        ((TextView)$(R.id.dialog_tv2)).setText(bean.getTaxNo());
        ((TextView)$(R.id.dialog_tv3)).setText(bean.getContent());
        ((TextView)$(R.id.dialog_tv4)).setText(bean.getAmount()+"");
        ((TextView)$(R.id.dialog_tv5)).setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(bean.getCreateTime())));
        ((TextView)$(R.id.item2_tv1)).setText("一张发票,包含"+bean.getCount()+"个订单");
        ((TextView)$(R.id.item2_tv2)).setText(bean.getBetween());

    }

}
