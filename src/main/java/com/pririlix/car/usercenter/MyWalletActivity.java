/*
 * Shows the signed-in user's wallet: the balance, the car deposit and the state of any refund.
 * Each onResume calls request, which posts /account/mywallet, then calls initUI to bind views from
 * the cached User; a successful reply updates that shared User and the labels. Tapping the deposit
 * row either confirms a deposit refund (the dialog's positive button comes back to onClick and
 * then carFund), shows a pending toast, or starts the payment path: permission check, locate, an
 * AMap fix, getNetData, then DepositActivity. A balance refund goes through its own dialog
 * listener into bikeRefund. The location client is one shared field, destroyed in onPause and
 * onDestroy.
 */
package com.pririlix.car.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.ConfirmDialog;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.PermissionUtil;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.NormalItemView;

import java.util.Map;

public class MyWalletActivity extends BaseActivity implements
		View.OnClickListener {
	
	private TextView myAccount;
	private Button insert_account;
	private NormalItemView mydeposit, use_coupons, backaccount;

	private static final int DEPOSIT_REQUESTCODE = 1;

	/**
	 * False until the first successful wallet reply, so only requests sent before that pass true
	 * as the last argument of sendTrueRequest.
	 */
	private boolean init;
	private float pledgeAmount;
	private User user;
	/**
	 * Created by locate and reused by the listener to stop updates; null until the deposit payment
	 * path first runs.
	 */
	private AMapLocationClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_mywallet);
		user = App.getInstance(this).getCurrentUser();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Binds the views the wallet callback later writes to, filling them first from the cached User
	 * so the screen has values before any reply.
	 */
	private void initUI() {
		$(R.id.title_back).setOnClickListener(this);
		fillText(R.id.title, getResources().getString(R.string.wallet));
		$(R.id.title_righttext).setVisibility(View.VISIBLE);
		$(R.id.title_righttext).setOnClickListener(this);
		$(R.id.insert_account).setOnClickListener(this);
		myAccount = ((TextView) $(R.id.myaccount));
		myAccount.setText(user.getBalance() + "");

		mydeposit = (NormalItemView) $(R.id.mydeposit);
		backaccount = (NormalItemView) $(R.id.backaccount);
		mydeposit.setInitItemViewNormal(R.string.mydeposit, this);
		backaccount.setInitItemViewNormal(R.string.backaccount, this);
		// Balance refund status 1 means a refund is pending; any other value offers a new refund.
		backaccount.setRightText(user.getBalanceRefundStatus() == 1?"退款中":"退余额");
		pledgeAmount = getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE)
				.getFloat(CM.DepositAmount, 0);
		if (user.getBalance() > 0) {

		}

	}

	/**
	 * Runs on every onResume, so returning from recharge, deposit or detail screens reloads the
	 * wallet.
	 */
	private void request() {
		Map<String, String> map = DataHandler.getNewParams("/account/mywallet");
		map.put(CM.TOKEN, user.getToken());
		map.put(CM.USER_ID, user.getUserId());
		VolleyRequest.CallResult callResult = new VolleyRequest.CallResult() {

			@Override
			public void handleMessage(JsonObject json) {
				// A refused or failed request leaves the cached values on screen.
				if (json.get(CM.Code).getAsInt() != CM.SUCCESS) {
					return;
				}
				JsonObject job = json.get(CM.Data).getAsJsonObject();
				double userDeposit = job.get("carDeposit")
						.getAsDouble();
				double userBalance = job.get("balance").getAsDouble();
				user.setBalance(userBalance);
				// Any nonzero deposit counts as paid: carDeposit 0 gives false, and 299 gives
				// true.
				user.setDeposit(userDeposit != 0 ? true : false);
				user.setCarDepositStatus(job.get("carDepositStatus").getAsInt());
				user.setBalanceRefundStatus(job.get("balanceRefundStatus").getAsInt());
				// Stores the updated User in App, so later reads through getCurrentUser in
				// onClick, bikeRefund and carFund see these statuses.
				App.getInstance(MyWalletActivity.this).setUser(user);
				myAccount.setText(String.valueOf(userBalance));
				// Status 1 shows the amount with a refund prompt, for example 299.0 gives
				// "299.0元，退押金". Status 2 means a refund is pending, and any other value, 0
				// included, means unpaid.
				switch (user.getCarDepositStatus()) {
				case 1:
					mydeposit.setRightText(userDeposit + "元，退押金");
					break;
				case 2:
					mydeposit.setRightText("申请退款中");
					break;
				default:
					mydeposit.setRightText("未交纳，点击交纳");
					break;
				}
				init = true;
			}

		};
		// Sent before initUI, which binds the views this callback writes to.
		DataHandler.sendTrueRequest(map, this, callResult, !init);
		initUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The positive button of the deposit dialog, which was given this activity as its
		// listener, lands here and asks for the deposit refund.
		case R.id.positive:
			carFund();
			break;
		case R.id.mydeposit:// 押金
			// A paid deposit is refunded only after confirmation. Status 2 means a refund is
			// already pending. Otherwise the user is sent on to pay, which needs the current city,
			// so location permission is checked first.
			if (App.getInstance(this).getCurrentUser().getCarDepositStatus() == CM.PLEDGE_PAYED) {
				ConfirmDialog
						.getInstance(this)
						.setMessage("如果押金退回,您将不能使用示例用车，确定要进行此退款么？")
						.setPositiveString("确认").setNegativeString("取消")
						.show(getSupportFragmentManager(), "");
			} else if (user.getCarDepositStatus() == 2) {
				ToastUtils.showShort(this, "您的押金正在退款中，请耐心等待");

			} else {
				if (PermissionUtil.checkLocationPermission(this)) {
					locate();
				} else {
					PermissionUtil.requestPermission(this,
							PermissionUtil.locationPermission);
				}
			}
			break;
		case R.id.backaccount:
			// Checked in order: pending refund, an open car order, then a balance of zero or less.
			// Only when all pass is the confirmation dialog shown.
			if (user.getBalanceRefundStatus()==1) {
				ToastUtils.showShort(this, "余额正在退款中，请耐心等待");
			} else if (!TextUtils.isEmpty(user.getCarOrderId())) {
				ToastUtils.showShort(this, "请先结束当前行程");
			} else if (user.getBalance() <= 0) {
				ToastUtils.showShort(this, "您的余额不足，无法退款");
			} else {
				ConfirmDialog
						.getInstance(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.positive:
									bikeRefund();
									break;
								}
							}
						})
						.setMessage("如果余额退回,您将不能使用示例用车，确定要进行此退款么？")
						.setNegativeString("取消").setPositiveString("余额退款")
						.show(getSupportFragmentManager(), "");
			}
			break;
		case R.id.insert_account:// 充值
			YUtils.startActivity(this, RechargeActivity.class);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_righttext:// 交易明细
			YUtils.startActivity(this, WalletDetailActivity.class);
			break;
		}
	}

	/**
	 * Re-reads the user from App and repeats the trip and balance checks before posting
	 * /account/bikeRefund.
	 */
	private void bikeRefund() {
		User user = App.getInstance(this).getCurrentUser();
		if (!TextUtils.isEmpty(user.getCarOrderId())) {
			ToastUtils.showShort(this, "请先结束当前行程");
		} else if (user.getBalance() < 0) {
			ToastUtils.showShort(this, "您的余额不足，无法退款");
		} else {
			Map<String, String> mp = DataHandler
					.getNewParams("/account/bikeRefund");
			mp.put(CM.TOKEN, user.getToken());
			mp.put(CM.USER_ID, user.getUserId());
			VolleyRequest.CallResult callResult = new VolleyRequest.CallResult() {

				@Override
				public void handleMessage(JsonObject json) {
					if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
						// Marks the refund pending locally and caches it, so a second tap shows
						// the pending toast even before the next wallet reply.
						user.setBalanceRefundStatus(1);
						App.getInstance(MyWalletActivity.this).cacheUser();
						backaccount.setRightText("退款中");
						ToastUtils.showShort(MyWalletActivity.this, "退款申请成功，请耐心等待");
					}

				}
			};
			DataHandler.sendTrueRequest(mp, this, callResult, true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any granted result starts locating. The request code is not checked, so this runs for
		// every permission result this activity receives.
		if (PermissionUtil.partiallyGranted(grantResults)) {
			locate();
		} else {
			ToastUtils.showLong(this, "取消定位将不能获取当前城市数据");
		}
	}

	private void locate() {
		// A client from an earlier tap is destroyed before it is replaced, so it stops locating.
		if (client != null) {
			client.onDestroy();
		}
		// Uses the application context, so the client does not hold this activity.
		client = new AMapLocationClient(getApplicationContext());
		AMapLocationClientOption option = new AMapLocationClientOption();
		// Continuous updates until the first usable fix; the client is destroyed in onPause.
		option.setOnceLocation(false);
		option.setOnceLocationLatest(false);
		option.setLocationCacheEnable(true);
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		client.setLocationOption(option);
		client.setLocationListener(listener);
		client.startLocation();
	}

	private AMapLocationListener listener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation location) {
			// An error code of 0 is a successful fix; null or failed fixes are ignored and updates
			// continue.
			if (location != null && location.getErrorCode() == 0) {
				// One fix opens the deposit screen once; later fixes would open it again.
				client.stopLocation();
				User user = App.getInstance(MyWalletActivity.this).getCurrentUser();
				// Latitude and longitude are stored on the User as strings and persisted by
				// cacheUser together with the city.
				user.setLatitude(location.getLatitude() + "");
				user.setLongitude(location.getLongitude() + "");
				user.setCity(location.getCity());
				App.getInstance(MyWalletActivity.this).cacheUser();
				getNetData(location.getCity());

			}
		}

	};

	/**
	 * Fetches the options for the located city. On success it stores the deposit amount and
	 * insurance in preferences and opens DepositActivity for a result; on failure nothing is
	 * shown.
	 */
	public void getNetData(String city) {

		Map<String, String> map = DataHandler.getNewParams("/home/cityOptions");
		map.put("city", city);
		VolleyRequest.CallResult callResult = new VolleyRequest.CallResult() {

			@Override
			public void handleMessage(JsonObject json) {
				if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
					JsonObject asJsonObject = json.get(CM.Data).getAsJsonObject();
					SharedPreferences sp = getSharedPreferences(CM.Prefer,
							Context.MODE_PRIVATE);
					// Written with commit, a blocking write, before the deposit screen is started,
					// so both values are saved by the time it opens.
					sp.edit().putFloat(CM.DepositAmount,// 押金
							asJsonObject.get("depositAmount")
									.getAsFloat()).putFloat(CM.insurance,// 保险
							asJsonObject.get("insurance")
									.getAsFloat())
							.commit();
					YUtils.startActivityForResult(MyWalletActivity.this,
							DepositActivity.class, DEPOSIT_REQUESTCODE);
				}
			}
		};
		DataHandler.sendSilenceRequest(map, this, callResult);
	}

	/**
	 * Posts /account/carRefund after the same open-trip and negative-balance checks as bikeRefund.
	 */
	private void carFund() {
		User user = App.getInstance(this).getCurrentUser();
		if (!TextUtils.isEmpty(user.getCarOrderId())) {
			ToastUtils.showShort(this, "请先结束当前行程");
		} else if (user.getBalance() < 0) {
			ToastUtils.showShort(this, "您的余额不足，无法退款");
		} else {
			Map<String, String> mp = DataHandler
					.getNewParams("/account/carRefund");
			mp.put(CM.TOKEN, user.getToken());
			mp.put(CM.USER_ID, user.getUserId());
			VolleyRequest.CallResult callResult = new VolleyRequest.CallResult() {

				@Override
				public void handleMessage(JsonObject json) {
					if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {

						// Status 2 matches the pending branch in onClick and in the wallet switch,
						// so further taps show the waiting toast.
						user.setCarDepositStatus(2);
						ToastUtils.showShort(MyWalletActivity.this, "您已申请退款，请耐心等待");
						App.getInstance(MyWalletActivity.this).cacheUser();
						mydeposit.setRightText("押金退款中，请耐心等待");
					}

				}
			};
			DataHandler.sendTrueRequest(mp, this, callResult, true);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		request();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Destroying here, not just stopping, means a pause during locating drops the client; a
		// new one is built on the next tap.
		if (client != null) {
			client.onDestroy();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (client != null) {
			client.onDestroy();
		}
	}
    
	@Override
	public void onBackPressed() {
		if (client != null) {
			// Only stops updates; the client itself is released in onPause or onDestroy.
			client.stopLocation();
		}
		super.onBackPressed();
	}
}
