/*
 * Shows a titled screen with a back button and a plain list of the city names. A tap returns that
 * name and closes the screen. Back closes it without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.pririlix.car.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pririlix.car.R;
import com.pririlix.car.ui.BaseActivity;

/**
 * 选择城市: lists the cities the app serves, named as the location fix names them (e.g. "上海市"),
 * and returns the tapped one as "picked_city" with RESULT_OK.
 */
public class SelectCityActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_PICKED_CITY = "picked_city";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        fillText(R.id.title, "选择城市");
        $(R.id.title_back).setOnClickListener(this);
        final String[] cities = getResources().getStringArray(R.array.home_cities);
        ListView list = $(R.id.city_list);
        // simple_list_item_1 shows each string as it is, in array order.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cities directly, because the adapter shows the array unchanged
                // and in order.
                setResult(RESULT_OK, new Intent().putExtra(KEY_PICKED_CITY, cities[position]));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // No setResult has been called on this path, so the caller receives
                // RESULT_CANCELED with no data.
                finish();
                break;
        }
    }
}
