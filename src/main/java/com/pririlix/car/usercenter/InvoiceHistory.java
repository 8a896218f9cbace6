/*
 * Lists the current user's invoices with one unpaged request made when the screen opens. init
 * builds the adapter, whose rows show date, status, amount and type and open InvoiceDetailActivity
 * with the row's invoiceId, then calls request. request posts the token and user id, and
 * callResult hands the parsed list to the adapter or reveals an empty-state text when there are no
 * invoices.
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
import com.pririlix.car.bean.InvoiceBean;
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

public class InvoiceHistory extends BaseActivity implements View.OnClickListener{
    /**
     * Reset to null before each request and replaced by each successful response.
     */
    List<InvoiceBean> list;

    private RecyclerView mRecycler;
    private RecyclerAdapter<InvoiceBean> adp;
    /**
     * Minute precision, 24-hour clock, device default time zone.
     */
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_history);
        init();
    }

    private void init() {
        fillText(R.id.title,"开票历史");
        $(R.id.title_back).setOnClickListener(this);
        mRecycler = (RecyclerView) $(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        adp=new RecyclerAdapter<InvoiceBean>(this,R.layout.item_history) {
            @Override
            protected void convert(BaseViewHolder helper, final InvoiceBean item) {
                // createTime is read as epoch milliseconds.
                helper.setText(R.id.timer2,dateFormat.format(new Date(item.getCreateTime())));
                helper.setText(R.id.type,item.getStatus()==1?"已开票":"待开票");
                if(item.getStatus()==0){
                    // Pending invoices (status 0) get orange text; every other status gets the
                    // accent colour.
                    helper.setTextColorRes(R.id.type,R.color.text_orange);
                }else{
                    helper.setTextColorRes(R.id.type,R.color.color_accent);

                }
                helper.setText(R.id.order_money,item.getAmount()+"");
                // invoiceType 0 is shown as electronic, any other value as paper.
                helper.setText(R.id.invoice_type,item.getInvoiceType()==0?"电子发票":"纸质发票");
                helper.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b=new Bundle();
                        // Key "invoiceId" matches the extra InvoiceDetailActivity reads.
                        b.putInt("invoiceId",item.getInvoiceId());
                        YUtils.startActivity(InvoiceHistory.this,InvoiceDetailActivity.class,b);
                    }
                });
            }
        };
        mRecycler.setAdapter(adp);
        request();
    }

    private VolleyRequest.PagedCallResult callResult = new VolleyRequest.PagedCallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            // Only the first response matters, since request runs once, from init.
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                list = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<InvoiceBean>>() {}.getType());
                // With an empty list the adapter is left untouched and only the empty-state text
                // appears.
                if (list.size() == 0) {
                    $(R.id.text_content).setVisibility(View.VISIBLE);
                } else {
                    // The whole list arrives at once, so it is not marked as a refresh and no
                    // further pages are offered.
                    adp.onLoadSuccess(list, false, false);
                }
            } else {
                // A non-success code lets the adapter show its error state.
                adp.onLoadError();
            }
        }
    };
    private void request() {
        list=null;
        User user= App.getInstance(this).getCurrentUser();
        Map<String,String> map= DataHandler.getNewParams("/home/showInvoices");
        map.put(CM.TOKEN,user.getToken());
        map.put(CM.USER_ID,user.getUserId());
        DataHandler.sendSilenceRequest(map, this, callResult);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
        }
    }


}
