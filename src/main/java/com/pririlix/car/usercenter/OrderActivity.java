/*
 * Lists the signed-in user's car trips page by page from /user/cartriplist. Pull to refresh and
 * load-more both set the refresh flag on the shared paged callback and then call request. The
 * callback either shows an empty placeholder or hands the page to the adapter, and it ends the
 * refresh state after success or failure. Tapping a row opens MyOrderDetailActivity with its trip
 * id, and the title's right text opens invoice creation.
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
 * 订单Activity
 */

public class OrderActivity extends SwipeActivity implements
		RecyclerAdapter.OnLoadMoreListener, View.OnClickListener {

	private TextView title_righttext;
	private RecyclerView mRecycler;
	private RecyclerAdapter<Order> adp;
	/**
	 * Formats each order's start time, which is read as epoch milliseconds through new Date(long).
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy年MM月dd日 HH:mm:ss");
	private TextView tvEmpty;
	private ImageView ivEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_activity);
		setupAppbar();
		fillText(R.id.title, "我的订单");

		title_righttext = ((TextView) $(R.id.title_righttext));
		title_righttext.setVisibility(View.VISIBLE);
		title_righttext.setText("开发票");
		title_righttext.setOnClickListener(this);

		$(R.id.title_back).setOnClickListener(this);
		mRecycler = (RecyclerView) $(R.id.recycler);
		mRecycler.setLayoutManager(new LinearLayoutManager(this));
		adp = new RecyclerAdapter<Order>(this, R.layout.item_order) {
			@Override
			protected void convert(BaseViewHolder helper, final Order item) {
				helper.setText(R.id.tv_ordertime, dateFormat.format(new Date(item.getStartTime())));
				helper.setText(R.id.tv_carno, item.getCarNo());
				helper.setText(R.id.tv_startsite, item.getPickSiteName());
				helper.setText(R.id.tv_endsite, item.getReturnSiteName());
				helper.setText(R.id.tv_amount, "¥ " + item.getAmount());
				// The item is final so each row's click opens the detail for its own trip id.
				helper.setOnItemClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("orderid", item.getTripId() + "");
						YUtils.startActivity(OrderActivity.this, MyOrderDetailActivity.class, bundle);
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

	/**
	 * Raised once per request before sending, so it is 1 only during the first request the screen
	 * makes.
	 */
	private int curpage;
	private VolleyRequest.PagedCallResult callResult = new VolleyRequest.PagedCallResult() {

		@Override
		public void handleMessage(JsonObject json) {
			if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
				List<Order> orders = YUtils.fromJson(
						json.get(CM.Data),
						new TypeToken<List<Order>>() {
						}.getType());
				// The empty placeholder appears only when the first request returns no orders.
				// Later empty pages go to the adapter instead.
				if (orders.size() == 0 && curpage == 1) {
					$(R.id.ll_empty).setVisibility(View.VISIBLE);
					ivEmpty = (ImageView) $(R.id.iv_empty);
					ivEmpty.setImageResource(R.drawable.empty_order);
					tvEmpty = (TextView) $(R.id.tv_empty);
					tvEmpty.setText("暂无订单记录");
				} else {
					// The last argument is true only when more than CM.PAGESIZE orders came back.
					// The refresh flag is taken from DataHandler.isRefresh, using both the reply
					// and the callback's own flag.
					adp.onLoadSuccess(orders,
							DataHandler.isRefresh(json, isRefresh()),
							orders.size() > CM.PAGESIZE);
				}
			} else {
				adp.onLoadError();
			}
			// Runs after success and failure alike, so the refresh indicator never stays on.
			endRefresh();
		}


	};

	private void request() {

		curpage++;
		User user = App.getInstance(this).getCurrentUser();
		Map<String, String> map = DataHandler.getNewParams("/user/cartriplist");
		// A refresh always asks for page 1; load-more asks for the adapter's current page.
		map.put("currPage", callResult.isRefresh() ? "1" : adp.getPage() + "");
		map.put("pageSize", "18");
		map.put(CM.TOKEN, user.getToken());
		map.put(CM.USER_ID, user.getUserId());
		// Cache use depends on whether this is a refresh, which useCache receives alongside true.
		DataHandler.sendRequest(map, this, callResult, false,
				VolleyRequest.useCache(true, callResult.isRefresh()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_righttext:
			YUtils.startActivity(this, CreateInvoiceOne.class);
			break;
		}
	}
}
