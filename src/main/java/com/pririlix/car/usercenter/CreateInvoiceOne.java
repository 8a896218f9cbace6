/*
 * Lists the user's orders that have no invoice yet and lets the user pick some, either by tapping
 * rows or with a select-all checkbox, while keeping a running count and total. The chosen order
 * ids, the formatted total and the server's uuid are then passed to CreateInvoiceTwo. A refresh
 * starts as soon as the layout is posted, and every later pull-to-refresh follows the same path.
 * Each successful load replaces the list and the adapter and resets the counters. Selection lives
 * in the adapter's map keyed by row position, and both listeners update orderNumber and allMoney
 * from that map.
 */
package com.pririlix.car.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.UnInvoiceBean;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.ListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateInvoiceOne extends BaseActivity implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener{

    /**
     * Replaced as a whole by each successful load; the index of an order here is the key the
     * adapter's selection map uses for it.
     */
    private List<UnInvoiceBean> list = new ArrayList<>();
    private ListAdapter adapter;
    /**
     * Always at least one decimal, at most two: 12 gives "12.0", 12.5 gives "12.5", 3.456 gives
     * "3.46".
     */
    private DecimalFormat format = new DecimalFormat("0.0#");

    private TextView number ; //对应发票订单数
    private SwipeRefreshLayout swipeRefresh;
    private TextView invoice_money;         //对应开票总金额
    private CheckBox checkbox;
    private TextView invoice_detail;        //查看发票发票记录
    private RecyclerView recycle;

    private User mUser;
    private String uuid;
    /**
     * Cleared after the first id is appended so that every later id gets a leading comma, giving
     * for example "7,9,12".
     */
    private boolean isfirst = true;
    private int orderNumber;
    /**
     * Sum of the selected amounts; row taps adjust it step by step, while the select-all box
     * recomputes it from zero.
     */
    private float allMoney;
    private StringBuffer idString = new StringBuffer();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_createone);
        // This user's token and id go with the order request.
        mUser = App.getInstance(this).getCurrentUser();
        initUI();
    }

    private void initUI() {
        fillText(R.id.title,"按订单开票");
        $(R.id.title_back).setOnClickListener(this);
        $(R.id.history).setOnClickListener(this);
        $(R.id.all_check).setOnClickListener(this);
        $(R.id.next).setOnClickListener(this);

        number = $(R.id.number);
        swipeRefresh = $(R.id.swipeRefresh);
        invoice_money = $(R.id.invoice_money);
        invoice_detail = $(R.id.invoice_detail);
        recycle = $(R.id.recycler);
        checkbox = $(R.id.checkbox);
        checkbox.setOnCheckedChangeListener(checkedChangeListener);

        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycle.setLayoutManager(manager);
        recycle.setHasFixedSize(true);
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefresh.setOnRefreshListener(this);
        // Posting waits until the view is laid out so the spinner can show; onRefresh is called by
        // hand because setRefreshing(true) does not fire the refresh listener.
        swipeRefresh.post(new Runnable() {
            @Override public void run() {
                swipeRefresh.setRefreshing(true);
                onRefresh();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.history:
                YUtils.startActivity(this,InvoiceHistory.class);
                break;
            case R.id.next:
                // Keys are walked as positions 0 to size-1, and each position marked true adds the
                // order id found at the same index of list.
                Map<Integer, Boolean> map = adapter.getMap();
                for (int i = 0; i < map.size(); i++) {
                    if (map.get(i)) {
                        if(isfirst){
                            idString.append(list.get(i).getOrderId());
                            isfirst = false;
                        }else
                            idString.append(","+list.get(i).getOrderId());

                    }
                }
                // With nothing selected, a toast asks the user to choose orders and the screen
                // stays open.
                if(TextUtils.isEmpty(idString)) {
                    ToastUtils.showLong(this,"请选择要开发票的订单");
                    return;
                }
                // The next screen reads "ids", "price" and "uuid"; price is the same formatted
                // text as the shown total.
                Intent it = new Intent(this,CreateInvoiceTwo.class);
                it.putExtra("ids",idString.toString());
                it.putExtra("price",format.format(allMoney));
                it.putExtra("uuid",uuid);
                startActivity(it);
                // Closing here means going back from the next step does not return to this list.
                finish();
                break;
        }
    }


    @Override
    public void onRefresh() {
        request();
    }

    private void request() {
        Map<String, String> map = DataHandler
                .getNewParams("/home/showCarOrdersNoInvoice");
        map.put(CM.TOKEN,mUser.getToken());
        map.put(CM.USER_ID,mUser.getUserId());
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        // The spinner is stopped before the success check, so a failed response
                        // also ends the refresh.
                        swipeRefresh.setRefreshing(false);
                        if (DataHandler.success(json)) {
                            JsonObject asJsonObject = json.get(CM.Data).getAsJsonObject();
                            list = YUtils.fromJson(asJsonObject.get("CarOrdersNoInvoice"), new TypeToken<List<UnInvoiceBean>>(){}.getType());
                            // The uuid from this response is kept and handed to the invoice step
                            // with the selected ids.
                            uuid = asJsonObject.get("uuid").getAsString();

                            // An empty result hides the selection area and shows the placeholder
                            // text; only a non-empty result shows the footer with count and total.
                            if(list.size() == 0){
                                $(R.id.show).setVisibility(View.GONE);
                                $(R.id.text).setVisibility(View.VISIBLE);
                            }else {
                                $(R.id.footer).setVisibility(View.VISIBLE);
                                // A fresh adapter starts with a fresh selection map.
                                adapter = new ListAdapter(list, CreateInvoiceOne.this);
                                // The new adapter has nothing selected, so the count and total
                                // start again.
                                orderNumber = 0;
                                allMoney = 0;
                                number.setText(orderNumber+"");
                                invoice_money.setText(allMoney + "");
                                adapter.setRecycleItemClickListener(recycleViewItemClickListener);
                                recycle.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } );
    }


    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Every position is set to the box's state, then both totals are rebuilt from zero
            // rather than adjusted. For example, amounts 10 and 5.5 give count 2 and total "15.5"
            // when checked, and 0 and "0.0" when unchecked.
            Map<Integer, Boolean> map = adapter.getMap();
            for (int i = 0; i < map.size(); i++) {
                map.put(i, isChecked);
            }
            adapter.notifyDataSetChanged();
            orderNumber = 0;
            allMoney = 0;
            if (isChecked) {
                orderNumber = list.size();
                for (UnInvoiceBean info:list) {
                    allMoney += info.getAmount();
                }

                String  all = format.format(allMoney);
                number.setText(orderNumber+"");
                invoice_money.setText(all);
            }
            else {
                number.setText(orderNumber+"");
                invoice_money.setText(allMoney + "");
            }
        }
    };


    private ListAdapter.RecycleViewItemClickListener recycleViewItemClickListener
            = new ListAdapter.RecycleViewItemClickListener() {
        @Override
        public void onItemClickListener(View view, int position) {
            // After setSelectItem, the map's value for this position tells whether the row has
            // just been selected or deselected. For example, with a total of 10, tapping an
            // unselected row of 5.5 gives 15.5, and tapping it again brings it back to 10.
            adapter.setSelectItem(position);
            if(adapter.getMap().get(position)){
                orderNumber++;
                allMoney += list.get(position).getAmount();
            }else {
                orderNumber--;
                allMoney -= list.get(position).getAmount();
            }
            String  all = format.format(allMoney);
            number.setText(orderNumber+"");
            invoice_money.setText(all);
        }
    };

}
