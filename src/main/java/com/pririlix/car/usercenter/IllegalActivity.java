/*
 * Shows the user's traffic violation records as a paged list. Refresh and load-more set the
 * refresh flag on callResult and then call request, which posts to /user/violationRecords.
 * callResult parses Data.Content into Illegal items, then either shows the empty view or hands the
 * page to the adapter, and always ends the refresh indicator.
 */
package com.pririlix.car.usercenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.Illegal;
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

public class IllegalActivity extends SwipeActivity implements
        RecyclerAdapter.OnLoadMoreListener, View.OnClickListener {
    /**
     * Turns violationTime, read as epoch milliseconds, into text with year, month and day labels
     * followed by a 24-hour time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy年MM月dd日 HH:mm:ss");
    private RecyclerAdapter<Illegal> adp;
    private RecyclerView mRecycler;
    private TextView status;
    /**
     * Increased on every request and never reset, so it equals 1 only during the first request of
     * this activity.
     */
    private int curpage;
    private ImageView ivEmpty;
    private TextView tvEmpty;

    private VolleyRequest.PagedCallResult callResult = new VolleyRequest.PagedCallResult() {

        @Override
        public void handleMessage(JsonObject json) {
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {

                JsonObject job = json.get(CM.Data).getAsJsonObject();
                List<Illegal> list = YUtils.fromJson(job.get(CM.Content),
                        new TypeToken<List<Illegal>>() {
                        }.getType());
                // The empty view appears only when the very first request returns no rows. An
                // empty result from a later pull-to-refresh goes to the adapter instead.
                if (list.size() == 0 && curpage == 1) {

                    $(R.id.ll_empty).setVisibility(View.VISIBLE);
                    ivEmpty = (ImageView) $(R.id.iv_empty);
                    ivEmpty.setImageResource(R.drawable.empty_illegal);
                    tvEmpty = (TextView) $(R.id.tv_empty);
                    tvEmpty.setText("暂无违章记录");
                } else {
                    // More pages are assumed only when the page holds more than CM.PAGESIZE items,
                    // while request asks for pages of 18.
                    adp.onLoadSuccess(list,
                            DataHandler.isRefresh(json, isRefresh()),
                            list.size() > CM.PAGESIZE);
                }
            } else {
                // Errors go to the adapter, and endRefresh below runs on both success and error.
                adp.onLoadError();
            }
            endRefresh();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);
        setupAppbar();
        fillText(R.id.title, "违章记录");
        $(R.id.title_back).setOnClickListener(this);

        mRecycler = (RecyclerView) $(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        adp = new RecyclerAdapter<Illegal>(this, R.layout.item_illegal) {

            @Override
            protected void convert(BaseViewHolder helper, final Illegal item) {
                helper.setText(
                        R.id.tv_illegal,
                        dateFormat.format(new Date(item.getViolationTime())));

                // Status 0 shows as unprocessed; any other value shows as processed.
                helper.setText(R.id.tv_status, item.getStatus() == 0 ? "未处理" : "已处理");
                helper.setText(R.id.tv_illegal_content,
                        item.getViolationRule());
                helper.setText(R.id.tv_illegalsite,
                        item.getViolationLocation());
                helper.setText(R.id.tv_carno, "车牌:  " + item.getCarPlateNo());
                helper.setText(R.id.tv_amount, item.getPenaltyAmount() + "");
                helper.setText(R.id.tv_score, item.getPenaltyPoint() + "");

                helper.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();

                    }

                });
            }

        };
        adp.setOnLoadMoreListener(this);
        mRecycler.setAdapter(adp);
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

    private void request() {
        curpage++;
        User user = App.getInstance(this).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/user/violationRecords");
        // A refresh always asks for page 1, and load-more asks for the adapter's page; curpage is
        // not used for paging.
        map.put("currPage", callResult.isRefresh() ? "1" : adp.getPage() + "");
        map.put("pageSize", 18 + "");
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        DataHandler.sendRequest(map, this, callResult, false,
                VolleyRequest.useCache(true, callResult.isRefresh()));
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
