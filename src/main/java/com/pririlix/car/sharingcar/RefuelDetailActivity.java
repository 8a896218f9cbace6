/*
 * Lists the user's refuel records page by page, with the first invoice photo and a
 * customer-service dial button. Refresh and load-more both call request, which asks the server for
 * a page of 18 and sends the reply to one shared paged callback. That callback either shows an
 * empty state or hands the page to the adapter, then always ends the refresh. Tapping a row opens
 * its detail screen.
 */
package com.pririlix.car.sharingcar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.Refuel;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.SwipeActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.BaseViewHolder;
import com.pririlix.car.widget.recycler.RecyclerAdapter;
import com.pririlix.car.widget.recycler.ShowPicture;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RefuelDetailActivity extends SwipeActivity implements RecyclerAdapter.OnLoadMoreListener, View.OnClickListener {

    private RecyclerView mRecycler;
    private RecyclerAdapter<Refuel> adp;
    private String orderId;
    private User user;
    private ImageView iv_photo;
    String url;
    private Bitmap bitmap;
    private ImageView ivEmpty;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);
        setupAppbar();
        fillText(R.id.title, "加油记录");
        $(R.id.title_back).setOnClickListener(this);
        orderId = getIntent().getStringExtra("orderId");
        user = App.getInstance(this).getCurrentUser();
        mRecycler = (RecyclerView) $(R.id.recycler);
        $(R.id.title_righttext).setVisibility(View.VISIBLE);
        $(R.id.title_righttext).setOnClickListener(this);
        fillText(R.id.title_righttext, "客服");
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Binds one record per row. The first invoice path, with the token and user id appended as
        // query parameters, is turned into a full URL and loaded with Glide. Rows without invoices
        // leave the image view as it is.
        adp = new RecyclerAdapter<Refuel>(this, R.layout.item_refuel) {
            @Override
            protected void convert(BaseViewHolder helper, final Refuel item) {
                // dateFormat is declared below onCreate, but field initializers run at
                // construction, so it is ready here.
                helper.setText(R.id.tv_time, dateFormat.format(new Date(item.getCreateTime())));
                helper.setText(R.id.tv_amount, item.getAmount() + "元");
                helper.setText(R.id.tv_carNo, "车牌号:" + item.getCarPlateNo());
                helper.setText(R.id.tv_describe, item.getRemark());
                ImageView chooseView = (ImageView) helper.getView(R.id.iv_photo);
                String[] invoiceList = item.getInvoiceList();
                if (invoiceList != null && invoiceList.length >= 1) {
                    url = YUtils.getUrl(invoiceList[0] + "?token=" + user.getToken() + "&userId=" + user.getUserId());
                    Glide.with(RefuelDetailActivity.this).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(chooseView);
                }
                // Passes the record as a Parcelable so the detail screen gets the whole item
                // without another request.
                helper.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("item", item);
                        YUtils.startActivity(RefuelDetailActivity.this, MyRefuelDetailActivity.class, bundle);
                    }
                });
            }
        };
        adp.setOnLoadMoreListener(this);
        mRecycler.setAdapter(adp);
        firstRefresh();
    }

    /**
     * SimpleDateFormat is not thread-safe; it is only used from adapter binding on the UI thread
     * here.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    @Override
    public void onRefresh() {
        // The refresh flag on the shared callback decides both the page number sent and how the
        // adapter merges the reply.
        callResult.setRefresh(true);
        request();
    }

    @Override
    public void onLoadMoreRequested() {
        callResult.setRefresh(false);
        request();
    }

    /**
     * Counts every request made, including refreshes. The first request leaves it at 1, so the
     * empty view is only shown when that first reply has no records.
     */
    private int curpage = 0;

    private void request() {
        curpage++;
        User user = App.getInstance(this).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/home/fuelRecord");
        // A refresh always asks for page 1, while load-more asks the adapter for its next page
        // number.
        map.put("currPage", callResult.isRefresh() ? "1" : "" + adp.getPage());
        map.put("pageSize", "18");
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        // useCache receives the refresh flag alongside true, so refresh and load-more requests
        // pass different cache settings.
        DataHandler.sendRequest(map, this, callResult, false, VolleyRequest.useCache(true, callResult.isRefresh()));
    }

    private VolleyRequest.PagedCallResult callResult = new VolleyRequest.PagedCallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                // Records are read from data.content in the reply and parsed into a list of
                // Refuel.
                final List<Refuel> list = YUtils.fromJson(json.get(CM.Data).getAsJsonObject().get("content").getAsJsonArray(), new TypeToken<List<Refuel>>() {
                }.getType());
                if (list.size() == 0 && curpage == 1) {
                    $(R.id.ll_empty).setVisibility(View.VISIBLE);
                    ivEmpty = (ImageView) $(R.id.iv_empty);
                    ivEmpty.setImageResource(R.drawable.empty_refuel);
                    tvEmpty = (TextView) $(R.id.tv_empty);
                    tvEmpty.setText("暂无加油记录");
                } else {
                    // The last argument tells the adapter whether more pages exist, by comparing
                    // this page's size with the configured page size.
                    adp.onLoadSuccess(list, DataHandler.isRefresh(json, isRefresh()), list.size() > CM.PAGESIZE);
                    // The listener captures this reply's list and indexes it by position. It shows
                    // the record's invoices in a picture viewer, or a toast when there are none.
                    adp.setItemClickListener(new RecyclerAdapter.ItemClickListener() {
                        @Override
                        public void onItemClicked(View view, int position) {
                            if (list.get(position).getInvoiceList() != null && list.get(position).getInvoiceList().length > 0) {
                                new ShowPicture(RefuelDetailActivity.this, list.get(position).getInvoiceList(), user, list.get(position).getRemark()).show();
                            } else {
                                ToastUtils.showLong(RefuelDetailActivity.this, "暂无找到你上传的图片");
                            }
                        }
                    });
                }
            } else {
                // On a non-success code the adapter is told the load failed, and endRefresh still
                // runs below.
                adp.onLoadError();
            }
            endRefresh();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_righttext:
                // Opens the dialer with the service number from preferences, using an empty number
                // if none is stored.
                Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.ServiceNumber, "")));
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                break;
        }
    }
}
