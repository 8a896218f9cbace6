/*
 * Runs the entry screen: it starts push, fetches server system options into shared preferences and
 * sends an already logged-in user straight to home. Otherwise the user signs in either by phone
 * and SMS code or through WeChat or QQ authorization. A successful sign-in by either route stores
 * the user with its token. If that user has a car order, its detail is fetched through the handler
 * after a 500 ms delay before home opens. A third-party account with no bound phone goes to
 * ThirdPartyLoginActivity, and this screen closes when that returns RESULT_OK.
 */
package com.pririlix.car.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.OrderDetail;
import com.pririlix.car.bean.User;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.push.PushIntentService;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.WebActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private EditText phoneEdit,codeEdit;
    private View clearBtn;
    private Button getCodeBtn,login_btn;
    private TextView agreement;
    /**
     * Both flags are set by a code request; timerStarted goes back to false when the countdown
     * finishes.
     */
    private boolean codeSent,timerStarted;
    private CountDownTimer timer;
    private UMAuthListener umAuthListener;
    private UMShareAPI umApi;

    /**
     * Reused by both the protocol and the agreement links.
     */
    private Intent intent;
    private Bundle bundle;
    /**
     * Request code for the third-party bind screen; onActivityResult compares against it to decide
     * whether to finish.
     */
    private int FINISH_SELF = 177;
    /**
     * Holds the signed-in user so the delayed handler message can pass it to carOrderDetail.
     */
    private User user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Push starts on every launch; the login requests later read its client id, which may
        // still be null then.
        PushManager.getInstance().initialize(this.getApplicationContext(),null);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);
        // Options are requested even for a logged-in user, before the redirect below.
        getSystemOptions();
        // A logged-in user goes home at once, so no layout, listener, API object or timer is
        // created here.
        if (App.getInstance(this).getCurrentUser().isLogIn()) {
            YUtils.startActivity(this, HomeActivity.class);
            finish();
        } else {
            umApi = UMShareAPI.get(this);
            // Each platform completes twice: action 0 follows doOauthVerify and triggers
            // getPlatformInfo with this same listener, then action 2 delivers the profile map to
            // checkwxqqbind. Other platforms and actions are ignored.
            umAuthListener = new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                    switch (share_media) {
                        case WEIXIN:
                            if (action == 0) {
                                umApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, this);
                            } else if (action == 2){
                                checkwxqqbind(map, true);
                            }
                            break;
                        case QQ:
                            if (action == 0) {
                                umApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, this);
                            } else if (action == 2){
                                checkwxqqbind(map, false);
                            }
                            break;
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                    ToastUtils.showShort(getApplicationContext(), "授权失败");
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int action) {
                    ToastUtils.showShort(getApplicationContext(), "取消授权");
                }
            };
            setContentView(R.layout.activity_login);
            fillText(R.id.title, "登录");
            findViewById(R.id.title_back).setVisibility(View.GONE);
            phoneEdit = (EditText) findViewById(R.id.phone_edit);
            codeEdit = (EditText) findViewById(R.id.verifyCode_edit);
            getCodeBtn = (Button) findViewById(R.id.getCode_btn);
            login_btn = (Button) findViewById(R.id.login_btn);
            findViewById(R.id.wechat_btn).setOnClickListener(this);
            findViewById(R.id.qq_btn).setOnClickListener(this);
            $(R.id.protocol).setOnClickListener(this);
            clearBtn = findViewById(R.id.clear_icon);
            agreement = (TextView) findViewById(R.id.tv_agreement);
            agreement.setOnClickListener(this);
            clearBtn.setOnClickListener(this);
            getCodeBtn.setOnClickListener(this);
            login_btn.setOnClickListener(this);
            // Shows whole seconds left on the button, then restores its label and re-enables it
            // only if the current phone is valid.
            timer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
                }

                @Override
                public void onFinish() {
                    timerStarted = false;
                    getCodeBtn.setEnabled(YUtils.checkPhone(phoneEdit.getText().toString()));
                    getCodeBtn.setText("获取验证码");
                }
            };
        }
    }

    /**
     * Logs in by third-party id at /user/wxqqlogin: WeChat sends its unionid, QQ its openid, with
     * method "wx" or "qq" and the push client id ("" when null).
     */
    private void checkwxqqbind(final Map<String, String> map, final boolean weChat) {
        Map<String,String> mp = DataHandler.getNewParams("/user/wxqqlogin");
        mp.put("keyId", map.get(weChat?"unionid":"openid"));
        mp.put("method", weChat?"wx":"qq");
        mp.put("deviceType", "android");
        String clientId = PushManager.getInstance().getClientid(this);
        if (clientId == null) {
            clientId = "";
        }
        mp.put("clientId", clientId);
        DataHandler.sendTrueRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                // A non-success code does nothing, leaving the login screen as it was.
                if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    JsonObject job = json.get(CM.Data).getAsJsonObject();
                    int isBind = job.get("isBind").getAsInt();
                    //第三方账号未绑定手机号
                    if (isBind == 0) {
                        // No phone bound: the profile goes to ThirdPartyLoginActivity under keys
                        // openId, nickName, imageUrl and method, started for result with
                        // FINISH_SELF.
                        Bundle bundle = new Bundle();
                        bundle.putString("openId", map.get(weChat?"unionid":"openid"));
                        bundle.putString("nickName", map.get("screen_name"));
                        bundle.putString("imageUrl", map.get("profile_image_url"));
                        bundle.putString("method", weChat?"wx":"qq");
                        YUtils.startActivityForResult(LoginActivity.this, ThirdPartyLoginActivity.class, bundle, FINISH_SELF);
                    } else {
                        // Bound account: the user comes from data.user with the token taken from
                        // data; a non-empty car order id defers to carOrderDetail after 500 ms,
                        // otherwise home opens at once.
                        user = YUtils.fromJson(job.get("user"), User.class);
                        user.setToken(job.get(CM.TOKEN).getAsString());
                        App.getInstance(LoginActivity.this).setUser(user);
                        if (!TextUtils.isEmpty(user.getCarOrderId())) {
                            handler.sendEmptyMessageDelayed(0, 500);
                        } else {
                            YUtils.startActivity(LoginActivity.this, HomeActivity.class);
                            finish();
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * Sends a silent request and, on success, copies fourteen string fields from data into the
     * CM.Prefer preferences; apply writes them asynchronously. The protocol and agreement links
     * read UserPolicy from here and get "" until it arrives.
     */
    private void getSystemOptions(){
        Map<String,String> map = DataHandler.getNewParams("/home/systemOptions");
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
               if (json.get(CM.Code).getAsInt() == CM.SUCCESS){
                   JsonObject asJsonObject = json.get(CM.Data).getAsJsonObject();
                   SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
                   sp.edit()
                           .putString(CM.SettingGuide, asJsonObject.get("app_guide").getAsString())
                           .putString(CM.SettingInvite, asJsonObject.get("app_invitation").getAsString())
                           .putString(CM.UserPolicy, asJsonObject.get("user_policy").getAsString())
                           .putString(CM.ServiceNumber, asJsonObject.get("csc_number").getAsString())
                           .putString(CM.USERGUIDE, asJsonObject.get("user_guide").getAsString())
                           .putString(CM.Recharge_Protocol, asJsonObject.get("recharge_protocol").getAsString())
                           .putString(CM.android_version, asJsonObject.get("android_version").getAsString())
                           .putString(CM.order_expire, asJsonObject.get("order_expire").getAsString())
                           .putString(CM.recharge_amount, asJsonObject.get("recharge_amount").getAsString())
                           .putString(CM.JourneyShare, asJsonObject.get("app_order_share").getAsString())
                           .putString(CM.insuranceurl, asJsonObject.get("insurance").getAsString())
                           .putString(CM.about, asJsonObject.get("about").getAsString())
                           .putString(CM.helpcenter, asJsonObject.get("help_center").getAsString())
                           .putString(CM.pricerule, asJsonObject.get("price_rule").getAsString())
                           .apply();
               }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qq_btn:
                // Starts QQ authorization; results reach umAuthListener, with the returning
                // activity result forwarded in onActivityResult.
                umApi.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, umAuthListener);
                break;
            case R.id.wechat_btn:
                umApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.clear_icon:
                phoneEdit.setText("");
                break;
            case R.id.protocol:
                // This case and tv_agreement open the same user policy page with the same title.
                intent = new Intent(this, WebActivity.class);
                intent.putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.UserPolicy, ""));
                intent.putExtra(CM.TITLE, "用户注册协议");
                startActivity(intent);
                break;
            case R.id.getCode_btn:
                //判断手机号是否合法，给出提示，然后向服务器发起验证码请求
                if (!YUtils.checkPhone(phoneEdit.getText().toString())) {
                    ToastUtils.showShort(this, "请输入正确的手机号");
                    break;
                }
                Map<String, String> map = new HashMap<>();
                map.put("mobile", phoneEdit.getText().toString());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String format = sdf.format(new Date(System.currentTimeMillis()));
                map.put("_t", format);
                // The signature is computed before the URL entry is added, so it covers only
                // mobile and the second-precision local timestamp.
                map.put("_s", DataHandler.encryptMD5(DataHandler.getParamString(map)));
                map.put(CM.URL, "/user/sendcode");
                DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                    }
                }, false);
                // The countdown starts without waiting for the reply, which the empty callback
                // ignores.
                timer.start();
                timerStarted = true;
                getCodeBtn.setEnabled(false);
                codeSent = true;
                break;
            case R.id.login_btn:
                // Only emptiness is checked here, with no phone-format or code-length check as on
                // the code request.
                if (phoneEdit.length() == 0) {
                    ToastUtils.showShort(this, "请输入手机号");
                    break;
                }
                if (codeEdit.length() == 0) {
                    ToastUtils.showShort(this,"请输入验证码");
                    break;
                }
                Map<String, String> mp = DataHandler.getNewParams("/user/login");
                mp.put("mobile", phoneEdit.getText().toString());
                mp.put("code", codeEdit.getText().toString());
                mp.put("deviceType", "android");
                // A push client id that is not yet available is sent as "".
                String clientId = PushManager.getInstance().getClientid(this);
                if (clientId == null) {
                    clientId = "";
                }
                mp.put("clientId", clientId);
                DataHandler.sendTrueRequest(mp, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        if(json.get(CM.Code).getAsInt() == CM.SUCCESS){
                            JsonObject asJsonObject = json.get(CM.Data).getAsJsonObject();
                            user = YUtils.fromJson(asJsonObject.get("user"), User.class);
                            user.setToken(asJsonObject.get(CM.TOKEN).getAsString());
                            App.getInstance(LoginActivity.this).setUser(user);
                            // Same branching as the third-party path: a car order id triggers the
                            // delayed detail fetch; none opens home directly.
                            if (!TextUtils.isEmpty(user.getCarOrderId())) {
                                handler.sendEmptyMessageDelayed(0, 500);
                            } else {
                                YUtils.startActivity(LoginActivity.this, HomeActivity.class);
                                finish();
                            }
                        }
                    }
                }, true);
                break;
            case R.id.tv_agreement:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.UserPolicy, ""));
                intent.putExtra(CM.TITLE, "用户注册协议");
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets UMShareAPI finish the authorization flow and call umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Closes only when the bind screen returned RESULT_OK for FINISH_SELF; any other result
        // leaves the login screen open.
        if (resultCode == RESULT_OK && requestCode == FINISH_SELF) {
            finish();
        }
    }
    /**
     * The message's what is ignored; every message runs carOrderDetail with the user field as it
     * stands when the message is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            carOrderDetail(user);
        }
    };

    /**
     * On success the order detail is saved and home opens; on failure a toast shows and the screen
     * finishes without opening home, though the user is already stored.
     */
    private void carOrderDetail(User user) {
        Map<String,String> map = DataHandler.getNewParams("/home/carOrderDetail");
        map.put("orderId", user.getCarOrderId());
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    OrderDetail orderDetail = YUtils.fromJson(json.get(CM.Data).getAsJsonObject(), OrderDetail.class);
                    App.getInstance(LoginActivity.this).saveOrderDetail(orderDetail);
                    YUtils.startActivity(LoginActivity.this, HomeActivity.class);
                    finish();
                } else {
                    ToastUtils.showLong(LoginActivity.this, "订单详情获取失败");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null when a signed-in user skipped this screen.
        if (timer != null) {
            timer.cancel();
        }
    }
}
