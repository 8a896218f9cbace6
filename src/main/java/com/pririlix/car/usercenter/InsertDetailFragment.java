/*
 * Shows the current user's recharge records as a paged, pull-to-refresh list, with a button that
 * opens RechargeActivity. onRefresh and onLoadMoreRequested set the refresh flag on the shared
 * callResult and then call request, which asks for page 1 on a refresh or for the adapter's
 * current page otherwise. callResult.handleMessage reads that same flag to clear or extend list1,
 * hands the adapter the page just received, switches the empty-state view and ends the refresh
 * animation on both outcomes. The adapter is built in onCreate, before any view exists, and is
 * attached in onViewCreated, which then starts the first load.
 */
package com.pririlix.car.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.SwipeFragment;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.BaseViewHolder;
import com.pririlix.car.widget.recycler.RecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class InsertDetailFragment extends SwipeFragment implements

        SwipeRefreshLayout.OnRefreshListener,
        RecyclerAdapter.OnLoadMoreListener,View.OnClickListener{


    private LinearLayout isEmpty_show;
    private Button insert_btn;
    private RecyclerView recycler;
    private RecyclerAdapter<RechargeDetail> adp;

    private List<RechargeDetail> list=new ArrayList<>();
    /**
     * One formatter serves every row: 24-hour clock, device default time zone and locale.
     */
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds every record loaded so far. A refresh clears it and a load-more appends to it; the
     * adapter gets only the page just received.
     */
    private List<RechargeDetail> list1=new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so the load-more listener is registered once
        // for each fragment instance, not each time the view is recreated.
        adp = new RecyclerAdapter<RechargeDetail>(getContext(),R.layout.item_dealdetail) {
            @Override
            protected void convert(BaseViewHolder helper, final RechargeDetail item) {
                // paymentType 0 gets the first label; any other value, including unknown codes,
                // gets the second.
                helper.setText(R.id.deal_type,item.getPaymentType()==0?"支付宝充值":"微信充值");
                // time is read as epoch milliseconds.
                helper.setText(R.id.time,dateFormat.format(
                        new Date(item.getTime()))
                );
                // Amount is shown as a whole number with a plus sign and currency suffix, e.g. 50
                // becomes "+50元".
                helper.setText(R.id.cost,"+" + item.getAmount() + "元");
            }
        };
        adp.setOnLoadMoreListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // container.
        View view=inflater.inflate(R.layout.fragment_simpledetail, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isEmpty_show = $(R.id.isEmpty_show);
        insert_btn = $(R.id.insert_btn);
        // Forced visible here so this screen offers a way to recharge, which onClick handles.
        insert_btn.setVisibility(View.VISIBLE);
        insert_btn.setOnClickListener(this);
        TextView tView=$(R.id.text_content);
        tView.setText("暂无充值记录");
        recycler = $(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adp);
        // Runs only after the adapter is attached, so the first response has a list to land in.
        firstRefresh();
    }

    @Override
    public void onRefresh() {
        // The flag must be set before request, because request reads it to choose between page 1
        // and the adapter's page.
        callResult.setRefresh(true);
        request();
    }

    @Override
    public void onLoadMoreRequested() {
        // Cleared so request sends adp.getPage() and handleMessage appends to list1 instead of
        // replacing it.
        callResult.setRefresh(false);
        request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.insert_btn:
                YUtils.startActivity(this,RechargeActivity.class);
                break;
        }
    }

    /**
     * Shared by both load paths; its refresh flag is the only link between the request that was
     * sent and how its response is merged.
     */
    private VolleyRequest.PagedCallResult callResult = new VolleyRequest.PagedCallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                List<RechargeDetail> list = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<RechargeDetail>>() {}.getType());
                // On a refresh the old records are dropped first, so list1 ends up holding only
                // the new first page.
                if(callResult.isRefresh()){
                    list1.clear();
                }
                list1.addAll(list);
                // If the total is still empty the adapter is not called at all and only the
                // empty-state view shows.
                if (list1.size() == 0) {
                    isEmpty_show.setVisibility(View.VISIBLE);
                } else {
                    // A page of at least CM.PAGESIZE records tells the adapter more may follow; a
                    // shorter page ends load-more.
                    adp.onLoadSuccess(list, DataHandler.isRefresh(json, isRefresh()), list.size() >= CM.PAGESIZE);
                    isEmpty_show.setVisibility(View.GONE);
                }
            } else {
                adp.onLoadError();
            }
            // Reached on success and on failure, so the spinner never stays on.
            endRefresh();
        }
    };
    private void request() {
        // Needs a logged-in user; a null user would throw at getToken below.
        User user = App.getInstance(getContext()).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/account/rechargeDetails");
        // Pages start at 1 on refresh; otherwise the adapter tracks which page comes next.
        map.put("currPage", callResult.isRefresh() ? "1" : adp.getPage() + "");
        map.put(CM.TOKEN,user.getToken());
        map.put(CM.USER_ID,user.getUserId());
        DataHandler.sendSilenceRequest(map, getActivity(), callResult);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    //充值详情实体类
    private class RechargeDetail{
        private int amount;
        private long completedTime;
        private long time;
        private int paymentType;
        private int isCompleted;

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public long getCompletedTime() {
            return completedTime;
        }

        public void setCompletedTime(long completedTime) {
            this.completedTime = completedTime;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(int paymentType) {
            this.paymentType = paymentType;
        }

        public int getIsCompleted() {
            return isCompleted;
        }

        public void setIsCompleted(int isCompleted) {
            this.isCompleted = isCompleted;
        }
    }
}
