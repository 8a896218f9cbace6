/*
 * Shows transaction details as two swipeable tabs. A ViewPager hosts one fragment per tab, and the
 * TabLayout is bound to that pager.
 */
package com.pririlix.car.usercenter;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pririlix.car.R;
import com.pririlix.car.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailActivity extends BaseActivity implements View.OnClickListener{

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private AccountDetailAdapter adapter;
	/**
	 * Kept in the same order as the fragments added in addData, since both lists are handed to the
	 * adapter together.
	 */
	private String[] tabs = new String[]{"消费明细", "充值明细"};
	private List<Fragment> fragments = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_walletdetail);
		initUI();
	}

	private void initUI() {
		$(R.id.title_back).setOnClickListener(this);
		fillText(R.id.title, "交易明细");
		tabLayout = (TabLayout) $(R.id.tabLayout);
		viewPager = (ViewPager) $(R.id.viewPager);
		// Must run before the adapter is built, because the adapter receives this list.
		addData();
		adapter = new AccountDetailAdapter(getSupportFragmentManager(), fragments, tabs);
		viewPager.setAdapter(adapter);
		// Called after setAdapter so the tabs can be created from the pager's adapter.
		tabLayout.setupWithViewPager(viewPager);

	}

	private void addData(){
		fragments.add(new ConsumDetailFragment());
		fragments.add(new InsertDetailFragment());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.title_back:
				finish();
				break;

		}
	}





}
