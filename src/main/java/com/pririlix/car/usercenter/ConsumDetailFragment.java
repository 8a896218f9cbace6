/*
 * Shows the user's balance payments as a paged, pull-to-refresh list. A pull, and the first load
 * once the view exists, set the shared callResult to refresh mode and ask for page 1; reaching the
 * end of the list switches it to load-more mode and asks for the adapter's page. Each reply
 * replaces or extends the rows, decides from its size whether more may follow, shows the empty
 * note only for an empty first page, and stops the spinner whether the call succeeded or not.
 */
package com.pririlix.car.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Consumption history: the trips paid from the balance, paged like the recharge history.
 */
public class ConsumDetailFragment extends SwipeFragment implements RecyclerAdapter.OnLoadMoreListener {

    private View isEmpty_show;
    private RecyclerAdapter<ConsumeDetail> adp;
    /**
     * Formats each row's millisecond time stamp to the second on a 24-hour clock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built in onCreate, before any view exists, so it outlives a recreated
        // view and is attached again in onViewCreated.
        adp = new RecyclerAdapter<ConsumeDetail>(getContext(), R.layout.item_dealdetail) {
            @Override
            protected void convert(BaseViewHolder helper, ConsumeDetail item) {
                helper.setText(R.id.deal_type, "用车支付");
                helper.setText(R.id.time, dateFormat.format(new Date(item.time)));
                helper.setText(R.id.cost, "-" + item.amount + "元");
            }
        };
        adp.setOnLoadMoreListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simpledetail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isEmpty_show = $(R.id.isEmpty_show);
        ((TextView) $(R.id.text_content)).setText("暂无消费记录");
        RecyclerView recycler = $(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adp);
        // The first page loads as soon as the list is attached, with the spinner showing as if
        // pulled.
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
     * One callback serves both kinds of request; its refresh flag, set just before each request,
     * tells the reply handler whether to replace or append. As a field initializer it exists
     * before any lifecycle method runs.
     */
    private VolleyRequest.PagedCallResult callResult = new VolleyRequest.PagedCallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {
                List<ConsumeDetail> list = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<ConsumeDetail>>() {}.getType());
                // A load-more reply with no rows leaves the note hidden, since earlier pages are
                // still on screen.
                boolean empty = isRefresh() && list.isEmpty();
                isEmpty_show.setVisibility(empty ? View.VISIBLE : View.GONE);
                // A page of at least CM.PAGESIZE rows may have more behind it, so loading more
                // stays on; a shorter page ends it.
                adp.onLoadSuccess(list, isRefresh(), list.size() >= CM.PAGESIZE);
            } else {
                adp.onLoadError();
            }
            endRefresh();
        }
    };

    private void request() {
        User user = App.getInstance(getContext()).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/account/consumeDetails");
        // A refresh always asks for page 1; loading more asks for the page the adapter reports. No
        // pageSize is sent by this screen.
        map.put("currPage", callResult.isRefresh() ? "1" : adp.getPage() + "");
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        DataHandler.sendSilenceRequest(map, getActivity(), callResult);
    }

    /** One trip paid from the balance: the amount charged and when. */
    private static class ConsumeDetail {
        /**
         * Both fields are filled by Gson from the amount and time keys; time is milliseconds since
         * the epoch, as new Date takes it.
         */
        private double amount;
        private long time;
    }
}
