/*
 * Lists, page by page with pull-to-refresh, the trips covered by one invoice whose id arrives as
 * the int extra "id". onRefresh and onLoadMoreRequested set the shared callResult's refresh flag
 * and call request, which sends the invoice id, the page number, the page size and the user's
 * token and id. The reply replaces or extends the rows, and the spinner is stopped after success
 * and failure alike.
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
import com.pririlix.car.bean.Order;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.SwipeActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.BaseViewHolder;
import com.pririlix.car.widget.recycler.RecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 发票包含的订单: the trips the invoice given as the int extra "id" covers, paged like the trip
 * list.
 */
public class ContainOrderActivity extends SwipeActivity implements
        RecyclerAdapter.OnLoadMoreListener, View.OnClickListener {

    private int invoiceId;
    private RecyclerAdapter<Order> adp;
    /**
     * Trip start times show with Chinese year, month and day marks and the time to the second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);
        fillText(R.id.title, "包含订单");
        $(R.id.title_back).setOnClickListener(this);
        // Without the extra the id is -1, and that value is sent to the server as it is.
        invoiceId = getIntent().getIntExtra("id", -1);

        RecyclerView recycler = $(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adp = new RecyclerAdapter<Order>(this, R.layout.item_order) {
            @Override
            protected void convert(BaseViewHolder helper, Order item) {
                helper.setText(R.id.tv_ordertime, dateFormat.format(new Date(item.getStartTime())));
                helper.setText(R.id.tv_carno, item.getCarNo());
                helper.setText(R.id.tv_startsite, item.getPickSiteName());
                helper.setText(R.id.tv_endsite, item.getReturnSiteName());
                // The amount is printed as the number's own string after the yuan sign.
                helper.setText(R.id.tv_amount, "¥ " + item.getAmount());
            }
        };
        adp.setOnLoadMoreListener(this);
        recycler.setAdapter(adp);
        firstRefresh();
    }

    @Override
    public void onRefresh() {
        callResult.setRefresh(true);
        request();
    }

    @Override
    public void onLoadMoreRequested() {
        callResult.setRefresh(false);
        request();
    }

    /**
     * Built as a field with the activity, so it exists before onCreate calls firstRefresh. It
     * carries the refresh flag from the request to its reply, so a load-more reply is appended and
     * a refresh reply replaces the rows.
     */
    private VolleyRequest.PagedCallResult callResult = new VolleyRequest.PagedCallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {
                List<Order> list = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<Order>>() {
                }.getType());
                // A full page may have more behind it.
                adp.onLoadSuccess(list, isRefresh(), list.size() >= CM.PAGESIZE);
            } else {
                adp.onLoadError();
            }
            endRefresh();
        }
    };

    private void request() {
        User user = App.getInstance(this).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/home/showInvoiceOrders");
        map.put("id", invoiceId + "");
        // A refresh always restarts at page 1; loading more asks for the page the adapter reports.
        map.put("currPage", callResult.isRefresh() ? "1" : adp.getPage() + "");
        // The page size sent here is the same CM.PAGESIZE the reply handler compares against to
        // decide whether more may follow.
        map.put("pageSize", CM.PAGESIZE + "");
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        DataHandler.sendSilenceRequest(map, this, callResult);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }
}
