/*
 * Lets the user pick a car station from an autocomplete field. On creation it requests stations
 * near the user's stored location in their city from "/home/getcarsites" and puts the result into
 * a FilterAdapter attached to the AutoCompleteTextView. Picking a suggestion saves the station to
 * shared preferences and closes the screen, and the right-hand text closes it without saving.
 */
package com.pririlix.car.sharingcar;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.CarStation;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.MessageDialog;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.YUtils;

import java.util.List;
import java.util.Map;

public class SearchStationActivity extends BaseActivity implements View.OnClickListener {

    private AutoCompleteTextView auto_tv;
    /**
     * Stays null until the station request succeeds with a non-empty list, so no suggestions
     * appear before then.
     */
    FilterAdapter adapter;
    private List<CarStation> list;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initUI();
        reqCarStation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUI() {
        mUser = App.getInstance(this).getCurrentUser();
        $(R.id.right_text).setOnClickListener(this);

        auto_tv = $(R.id.auto_tv);
        auto_tv.setDropDownAnchor(R.id.linearlayout);//设置与其靠齐的View的id
        auto_tv.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置提示列宽度
        auto_tv.setImeOptions(EditorInfo.IME_ACTION_SEND);

        auto_tv.setDropDownBackgroundResource(R.color.white);//设置下拉listView背景
        auto_tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the adapter's current items, so the item is read from the
                // adapter rather than from the full list.
                CarStation item = (CarStation) adapter.getItem(position);
                String name = item.getSiteName();
                String siteNo = item.getSiteNo();
                // 更新文本编辑框
                auto_tv.setText(name);
                // The station is stored as name, "+", then site number; for example, site "A" with
                // number "12" is stored as "A+12". commit() writes synchronously, so the value is
                // saved before finish() runs.
                getSharedPreferences(CM.Prefer, MODE_PRIVATE).edit().putString("carstation", name + "+" + siteNo).commit();
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_text:
                finish();
                break;
        }
    }

    private void reqCarStation() {
        // Empties any earlier list before a new request; a successful response replaces the list
        // anyway.
        if (list != null && list.size() > 0) {
            list.clear();
        }
        Map<String, String> mp = DataHandler.getNewParams("/home/getcarsites");
        // Sends the search radius with the user's longitude as locationX and latitude as
        // locationY, all read from the cached user.
        mp.put("distance", "20000");
        mp.put("city", mUser.getCity());
        mp.put("locationX", mUser.getLongitude());
        mp.put("locationY", mUser.getLatitude());
        mp.put(CM.USER_ID, mUser.getUserId());
        mp.put(CM.TOKEN, mUser.getToken());
        DataHandler.sendSilenceRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                // A failed response leaves the field without suggestions. An empty success shows a
                // message dialog instead of setting up an adapter.
                if (DataHandler.success(json)) {
                    list = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<CarStation>>() {
                    }.getType());
                    if (list.isEmpty()) {
                        MessageDialog.newInstance(getString(R.string.no_car_station)).show(getSupportFragmentManager(), "");
                    } else {
                        adapter = new FilterAdapter(SearchStationActivity.this, R.layout.listviewitem, list);
                        auto_tv.setAdapter(adapter);
                    }
                }
            }
        });
    }
}
