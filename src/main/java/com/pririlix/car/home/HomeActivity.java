/*
 * Runs the home screen: when the current user has an open car order it opens the matching order
 * screen and finishes; otherwise it wires up the city picker, shortcuts and invite sharing.
 * Network work is a chain of silent requests: the banner reply builds the image pager and then
 * triggers the system-options request, which stores settings in shared preferences and, when the
 * server version is newer, asks for the latest version to show an update dialog. While the
 * activity is started, a single-thread scheduler advances the banner index every three seconds and
 * hands the page switch to a main-thread Handler. The picked city stays only on screen until the
 * go button copies it into the cached user.
 */
package com.pririlix.car.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.car.App;
import com.pririlix.car.MainActivity;
import com.pririlix.car.R;
import com.pririlix.car.bean.Banner;
import com.pririlix.car.bean.ShareContent;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.sharingcar.CarUsingTimeActivity;
import com.pririlix.car.sharingcar.OrderPayActivity;
import com.pririlix.car.sharingcar.PickCarActivity;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.ConfirmDialog;
import com.pririlix.car.ui.MessageDialog;
import com.pririlix.car.ui.ShareDialog;
import com.pririlix.car.usercenter.CouponActivity;
import com.pririlix.car.usercenter.MeActivity;
import com.pririlix.car.usercenter.OrderActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.VersionUtils;
import com.pririlix.car.utils.YUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 描述:主页
 */

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult so that only a result from SelectCityActivity
     * updates the city label.
     */
    private static final int REQUEST_CODE_PICK_CITY = 0;

    private ViewPagerAdapter adapter;
    private ViewPager mViewPaper;
    /**
     * Intent extra key under which SelectCityActivity's result carries the chosen city name.
     */
    private String KEY_PICKED_CITY = "picked_city";
    private TextView selectCity;
    private TextView tv_order, tv_center;
    private TextView title1;
    private ImageView iv_go;
    private View ll_city, title_back;
    private List<ImageView> images;
    /**
     * Written by the scheduler thread in ViewPageTask and by onPageSelected on the main thread, so
     * a manual swipe restarts auto-advance from the page the user chose.
     */
    private int currentItem;//当前页面
    private int oldPosition = 0;
    private Dialog dialog;
    private TextView tv_invite;
    /**
     * Image URLs of the banners, null until the banner request succeeds; ViewPageTask does nothing
     * while it is null or empty.
     */
    private String[] banner;
    /**
     * Invitation link shared by the invite button, first read from preferences and later replaced
     * by the system-options reply.
     */
    private String url;
    /**
     * Server version parsed in getSystemOptions; stays 0 when the stored value is empty, so no
     * update check is made.
     */
    private float new_version;
    private ScheduledExecutorService scheduledExecutorService; //图片轮播
    private User mUser;
    private ImageView title_right_iv;
    private String s;
    private List<ImageView> mList;
    private List<String> urlList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mUser = App.getInstance(this).getCurrentUser();
        // Only statuses 0, 1 and 2 open a screen, but any non-empty order id finishes this
        // activity; finish() does not return from onCreate, so the setup below still runs.
        if (!TextUtils.isEmpty(mUser.getCarOrderId())){
            if (mUser.getCarOrderStatus() == 0){//未开始
                YUtils.startActivity(this, PickCarActivity.class);
            }
            if (mUser.getCarOrderStatus() == 1){//进行中
                YUtils.startActivity(this, CarUsingTimeActivity.class);
            }
            if (mUser.getCarOrderStatus() == 2){//待付款
                YUtils.startActivity(this, OrderPayActivity.class);
            }
            finish();
        }
        initData();
        fillText(R.id.title,"示例用车");
        selectCity = (TextView) findViewById(R.id.tv_selectcity);
        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_order.setOnClickListener(this);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setOnClickListener(this);
        tv_invite = (TextView) findViewById(R.id.tv_invite);
        tv_invite.setOnClickListener(this);

        title_right_iv = (ImageView) findViewById(R.id.title_right_iv);
        title_right_iv.setVisibility(View.VISIBLE);
        title_right_iv.setOnClickListener(this);

        ll_city = findViewById(R.id.ll_city);
        iv_go = (ImageView) findViewById(R.id.iv_go);
        iv_go.setOnClickListener(this);
        title_back = findViewById(R.id.title_back);
        ll_city.setVisibility(View.VISIBLE);
        title_back.setVisibility(View.GONE);
        ll_city.setOnClickListener(this);
        // Empty when system options have never been stored, so the invite share uses an empty link
        // until the reply arrives.
        SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        url = sp.getString(CM.SettingInvite, "");
        // Without a saved city the label keeps its layout text, which the go and centre buttons
        // compare against to decide whether a city is still missing.
        if (!TextUtils.isEmpty(mUser.getSelectCity())) {
            selectCity.setText(mUser.getSelectCity());
        }
        mViewPaper = (ViewPager) findViewById(R.id.vp);
    }

    private void initData() {
        Map<String, String> mp = DataHandler.getNewParams("/home/showBanners");
        DataHandler.sendSilenceRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                // getSystemOptions runs for every reply that reaches this callback, whether or not
                // the banners loaded, so settings are refreshed even when there are no banners.
                if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    JsonElement element = json.get(CM.Data).getAsJsonObject().get("banners");
                    List<Banner.BannersBean> list = YUtils.fromJson(element, new TypeToken<List<Banner.BannersBean>>() {
                    }.getType());
                    banner = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        banner[i] = list.get(i).getImage();
                    }
                    // With an empty list the pager gets no adapter and the page label is never
                    // set.
                    if (banner.length > 0) {
                        initView();
                    }
                }
                getSystemOptions();
            }
        });
    }

    private void initView() {
        images = new ArrayList<>();
        for (int i = 0; i < banner.length; i++) {
            // One ImageView per URL is built up front, and the adapter hands out these same
            // instances, so each page keeps its loaded image.
            ImageView imageView = new ImageView(HomeActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load(banner[i]).placeholder(R.drawable.ic_default_bannner).into(imageView);
            images.add(imageView);
        }

        title1 = (TextView) findViewById(R.id.title1);

        // With 5 banners the label "1/5" has length 3, so the colour span covers index 0 to 1, the
        // "1", and the larger size covers "1/".
        SpannableString label =  new SpannableString("1/" + banner.length);
        label.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7134")), 0,  label.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体前景色
        label.setSpan(new RelativeSizeSpan(1.5f), 0,  label.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小，参数表示为默认字体大小的多少倍
        title1.setText(label);

        adapter = new ViewPagerAdapter();
        mViewPaper.setAdapter(adapter);
        mViewPaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The label counts the banners there are, e.g. "5/5" on the fifth of five.
                SpannableString label =  new SpannableString((position + 1) + "/" + banner.length);
                label.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7134")), 0,  label.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体前景色
                // Page changes use a 1.2x size while the first label uses 1.5x, so the current
                // number shrinks after the first swipe.
                label.setSpan(new RelativeSizeSpan(1.2f), 0,  label.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小，参数表示为默认字体大小的多少倍
                title1.setText(label);
                oldPosition = position;
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the invitation link read from preferences at click time, handing it to
            // whatever app handles ACTION_VIEW.
            case R.id.positive:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
                intent.setData(Uri.parse(sp.getString(CM.SettingInvite, "")));
                startActivity(intent);
                break;
            case R.id.tv_invite:
                // url is read in onCreate and renewed by getSystemOptions.
                ShareContent sc = new ShareContent(url, getString(R.string.app_name) + " 绿色出行", getString(R.string.app_name) + " 绿色出行");
                ShareDialog.newInstance(sc).show(getSupportFragmentManager(), null);
                break;
            case R.id.tv_center:
                // The label still holding this placeholder text means no city has been picked, so
                // a dialog offers the picker instead of opening the user centre.
                if (selectCity.getText().equals("选择城市")) {
                    MessageDialog.newInstance("您还没有选择城市，请先去选择城市")
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivityForResult(new Intent(HomeActivity.this, SelectCityActivity.class), REQUEST_CODE_PICK_CITY);
                                }
                            })
                            .show(getSupportFragmentManager(), "");

                    break;
                }
                YUtils.startActivity(this, MeActivity.class);
                break;
            case R.id.tv_order:
                YUtils.startActivity(this, OrderActivity.class);
                break;
            case R.id.iv_go:
                if (selectCity.getText().equals("选择城市")) {
                    MessageDialog.newInstance("您还没有选择城市，请先去选择城市")
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivityForResult(new Intent(HomeActivity.this, SelectCityActivity.class), REQUEST_CODE_PICK_CITY);
                                }
                            })
                            .show(getSupportFragmentManager(), "");

                    break;
                }
                // The chosen city is copied into both user fields and cached only here; a city
                // picked without pressing go stays on screen only.
                mUser.setSelectCity(selectCity.getText().toString());
                mUser.setCity(selectCity.getText().toString());
                App.getInstance(this).cacheUser();
                YUtils.startActivity(this, MainActivity.class);
                break;
            case R.id.title_right_iv:
                YUtils.startActivity(this, CouponActivity.class);
                break;
            case R.id.ll_city:
                startActivityForResult(new Intent(HomeActivity.this, SelectCityActivity.class), REQUEST_CODE_PICK_CITY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing intent leaves the label unchanged.
        if (requestCode == REQUEST_CODE_PICK_CITY && resultCode == RESULT_OK && data != null) {
            String city = data.getStringExtra(KEY_PICKED_CITY);
            selectCity.setText(city);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh executor is made on every start because onStop shuts the old one down and a
        // shut-down executor cannot be reused.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First advance after 3 s, then 3 s after each run ends; rounds do not overlap because
        // fixed delay counts from the end of the previous run.
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPageTask(), 3, 3, TimeUnit.SECONDS);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the scheduler while hidden keeps the banner from flipping in the background;
        // the null check covers a stop without a matching start.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Copies the confirmed city back over the selected one, dropping a pick that was never
        // confirmed with the go button; the user is not re-cached here.
        mUser.setSelectCity(mUser.getCity());
    }

    //获取系统设置
    private void getSystemOptions() {
        Map<String, String> mp = DataHandler.getNewParams("/home/systemOptions");
        DataHandler.sendSilenceRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                // A reply whose code is not SUCCESS leaves the stored settings and the invite link
                // as they were.
                if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    JsonObject data = json.get(CM.Data).getAsJsonObject();
                    SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
                    // Each key read here must exist in the reply; a missing one makes get() return
                    // null and the chained getAsString throws before apply() writes anything.
                    sp.edit()
                            .putString(CM.SettingGuide, data.get("app_guide").getAsString())
                            .putString(CM.SettingInvite, data.get("app_invitation").getAsString())
                            .putString(CM.UserPolicy, data.get("user_policy").getAsString())
                            .putString(CM.ServiceNumber, data.get("csc_number").getAsString())
                            .putString(CM.USERGUIDE, data.get("user_guide").getAsString())
                            .putString(CM.Recharge_Protocol, data.get("recharge_protocol").getAsString())
                            .putString(CM.android_version, data.get("android_version").getAsString())
                            .putString(CM.order_expire, data.get("order_expire").getAsString())
                            .putString(CM.recharge_amount, data.get("recharge_amount").getAsString())
                            .putString(CM.JourneyShare, data.get("app_order_share").getAsString())
                            .putString(CM.insuranceurl, data.get("insurance").getAsString())
                            .putString(CM.about, data.get("about").getAsString())
                            .putString(CM.helpcenter, data.get("help_center").getAsString())
                            .apply();
                    // Updates the field too, because the invite button reads url, not the
                    // preferences.
                    url = data.get("app_invitation").getAsString();
                    String android_version = getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.android_version, "");
                    if (!TextUtils.isEmpty(android_version)) {//最新版本号
                        // Both the stored value and the app's version name must parse as floats;
                        // e.g. stored "1.3" against installed "1.2" gives 1.3 > 1.2 and asks for
                        // the latest version.
                        new_version = Float.parseFloat(android_version);
                    }
                    float version = Float.parseFloat(VersionUtils.getAppVersionName(HomeActivity.this));//当前版本号
                    if (new_version > version) {//进行更新提示
                        findLatestVersion();
                    }
                }
            }
        });
    }

    /**
     * Consumes only the first back-key event of a press, so a back tap cannot dismiss an update
     * dialog that uses it.
     */
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;// 拦截后退键不做任何处理
            }
            return false;
        }
    };

    private void findLatestVersion() {
        Map<String, String> mp = DataHandler.getNewParams("/home/findLatestVersion");
        DataHandler.sendSilenceRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    JsonObject data = json.get(CM.Data).getAsJsonObject();
                    int versionType = data.get("versionType").getAsInt();//1强制更新
                    // Only a reply that finds the counter at 1 shows a dialog; every successful
                    // reply increments it afterwards, so later replies find a larger value.
                    if (App.container == 1) {
                        // Type 1 shows a dialog with no negative button and the back key blocked,
                        // so the user cannot dismiss it; other types add a postpone button.
                        if (versionType == 1) {
                            ConfirmDialog.getInstance(HomeActivity.this)
                                    .setKeyListener(keylistener)
                                    .setMessage("发现新版本" + new_version)
                                    .setPositiveString("立即更新")
                                    .setNegativeVisibility(false)
                                    .show(getSupportFragmentManager(), "");
                        } else {
                            ConfirmDialog.getInstance(HomeActivity.this)
                                    .setKeyListener(keylistener)
                                    .setMessage("发现新版本" + new_version)
                                    .setPositiveString("确定更新")
                                    .setNegativeString("以后再说")
                                    .show(getSupportFragmentManager(), "");
                        }
                    }
                    App.container++;
                }
            }
        });
    }

    /**
     * Pages are the prebuilt banner views; instantiateItem returns the view itself as the page
     * key, so isViewFromObject can compare by identity and destroyItem removes the same instance.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Safe only after initView has filled images; the adapter is attached only then.
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(images.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(images.get(position));
            return images.get(position);
        }
    }

    private class ViewPageTask implements Runnable {
        @Override
        public void run() {
            // Runs on the executor thread. Wraps around, e.g. with 4 banners index 3 goes to 0.
            // Until banners have arrived (or when there are none) a run does nothing; an exception
            // here would stop all later runs.
            if (banner == null || banner.length == 0) return;
            currentItem = (currentItem + 1) % banner.length;
            // The pager must be changed on the main thread, so the task only posts a message and
            // mHandler applies the new index.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 在主线程切换轮播图片
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mViewPaper.setCurrentItem(currentItem);//切换当前显示的图片
        }
    };
}
