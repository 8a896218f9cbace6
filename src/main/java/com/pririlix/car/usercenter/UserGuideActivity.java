/*
 * Shows a user-guide menu of four rows, each of which opens WebActivity on a page whose address
 * was saved earlier in the app's private preferences. onCreate binds the rows and the back button
 * to this activity as click listener. onClick then dispatches on the tapped view's id: the back
 * button finishes the screen, and each row builds an intent carrying a URL and a fixed title.
 */
package com.pririlix.car.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pririlix.car.R;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.WebActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.widget.recycler.NormalItemView;

public class UserGuideActivity extends BaseActivity implements View.OnClickListener{

	private Intent intent;

	private Bundle bundle;
	private NormalItemView item1;
	private NormalItemView item2;
	private NormalItemView item6;
	private NormalItemView item7;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		item1 = (NormalItemView) findViewById(R.id.item1);
		item2 = (NormalItemView) findViewById(R.id.item2);
		item6 = (NormalItemView) findViewById(R.id.item6);
		item7 = (NormalItemView) findViewById(R.id.item7);
		// Each row registers this activity as its click listener, so taps arrive in onClick keyed
		// by the row's layout id (item1, item2, item6, item7).
		item1.setInitItemView(R.string.car_direction, true,true,this);
		item2.setInitItemView(R.string.compensation, true,true,this);
		item6.setInitItemView(R.string.register_protocol, true,true,this);
		item7.setInitItemView(R.string.recharge_protocol, true,false,this);
		$(R.id.title_back).setOnClickListener(this);
		fillText(R.id.title, "用户指南");
		bundle = new Bundle();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.title_back:
				finish();
				break;
			case R.id.item1:
				intent = new Intent(this, WebActivity.class);
				// The URL is read from preferences at tap time, so a value saved after onCreate
				// still takes effect; a missing key yields the empty string, which is passed on
				// unchanged.
				intent.putExtra(CM.URL,getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.USERGUIDE,""));
				intent.putExtra(CM.TITLE, "用车说明");
				startActivity(intent);
				break;
			case R.id.item2:
				intent = new Intent(this, WebActivity.class);
				// Reads the insuranceurl key, not the separate insurance key.
				intent.putExtra(CM.URL,getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.insuranceurl,""));
				intent.putExtra(CM.TITLE, "不计免赔服务描述");
				startActivity(intent);
				break;
			case R.id.item6:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra(CM.URL,getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.UserPolicy,""));
				intent.putExtra(CM.TITLE, "用户注册协议");
				startActivity(intent);
				break;
			case R.id.item7:
				intent = new Intent(this, WebActivity.class);
				// Recharge_Protocol is the key name "recharge_protocol"; the other rows use
				// USERGUIDE, insuranceurl and UserPolicy.
				intent.putExtra(CM.URL,getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.Recharge_Protocol,""));
				intent.putExtra(CM.TITLE, "充值协议");
				startActivity(intent);
				break;
		}
	}
}
