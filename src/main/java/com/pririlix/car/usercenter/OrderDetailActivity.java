/*
 * Shows a trip on an AMap map as a trace line between two points, with start and end markers. The
 * MapView needs the activity's lifecycle passed on to it: onCreate with the saved state, then
 * onResume, onPause, onSaveInstanceState and onDestroy. The account row opens invoice creation
 * with an empty bundle, and the title back button closes the screen.
 */
package com.pririlix.car.usercenter;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.trace.TraceOverlay;
import com.pririlix.car.R;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.YUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private AMap mMap;
	private TraceOverlay mTraceOverlay;
	MapView mMapView = null;

	private View llAcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mMapView = (MapView) findViewById(R.id.map);
		llAcount = findViewById(R.id.ll_acount);
		llAcount.setOnClickListener(this);
		// Must run with the saved state before getMap, which the overlay and markers below depend
		// on.
		mMapView.onCreate(savedInstanceState);
		mMap = mMapView.getMap();
		mTraceOverlay = new TraceOverlay(mMap);
		List<LatLng> latLngs = new ArrayList<>();
		latLngs.add(new LatLng(31.218905, 121.541214));
		latLngs.add(new LatLng(31.359297, 121.581148));
		// The overlay draws the two points in list order, so the first is the start and the second
		// is the end.
		mTraceOverlay.add(latLngs);
		// Moves the camera to cover the points just added.
		mTraceOverlay.zoopToSpan();
		// The markers use the same coordinates as the line's ends, with separate start and end
		// icons.
		mMap.addMarker(new MarkerOptions().position(new LatLng(31.218905, 121.541214))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_start)));
		mMap.addMarker(new MarkerOptions().position(new LatLng(31.359297, 121.581148))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_end)));
		initUI();
	}

	private void initUI() {

		$(R.id.title_back).setOnClickListener(this);
		fillText(R.id.title, "订单详情");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.ll_acount:
                YUtils.startActivity(this, CreateInvoiceOne.class, new Bundle());
                break;
            case R.id.title_back:
                finish();
                break;
        }
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super so the map's native resources are released when the activity ends.
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the MapView keep its state so the savedInstanceState given to onCreate can restore
		// it.
		mMapView.onSaveInstanceState(outState);
	}

}
