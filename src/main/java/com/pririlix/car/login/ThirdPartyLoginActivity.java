/*
 * Binds a phone number to a third-party sign-in before the app's home screen opens. The user
 * enters a phone number and requests an SMS code, which starts a 60-second countdown on the code
 * button. The user then submits the code with the identity extras (imageUrl, openId, nickName,
 * method) from the launching intent. On a successful bind the returned user and token are stored
 * in App. If that user has a car order id, the order detail is fetched after a half-second delay
 * through handler; otherwise HomeActivity opens at once. The flags timerStarted and codeSent are
 * shared by the text watchers, the timer and onClick to decide which buttons are enabled.
 */
package com.pririlix.car.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.OrderDetail;
import com.pririlix.car.bean.User;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.WebActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录需要绑定手机
 */

public class ThirdPartyLoginActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText phoneEdit, codeEdit;
    private Button getCodeBtn, checkPhoneBtn;
    private CountDownTimer timer;
    private Intent mIntent;
    /**
     * True from a code request until the countdown finishes; while true, phone edits leave the
     * code button alone.
     */
    private boolean timerStarted;
    /**
     * Set by the first code request and not cleared afterwards in this activity, so later edits
     * only need a valid phone and a long enough code.
     */
    private boolean codeSent;
    private View clearBtn;
    /**
     * Filled by the bind response and read later by handler when the order detail is fetched.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEdit = (ClearEditText) findViewById(R.id.phone_edit);
        codeEdit = (ClearEditText) findViewById(R.id.verifyCode_edit);
        getCodeBtn = (Button) findViewById(R.id.getCode_btn);
        checkPhoneBtn = (Button) findViewById(R.id.login_btn);
        clearBtn = findViewById(R.id.clear_icon);
        $(R.id.third_wrap).setVisibility(View.GONE);
        $(R.id.protocol).setOnClickListener(this);
        checkPhoneBtn.setText(R.string.bind_check);
        fillText(R.id.title, "手机验证");
        $(R.id.title_back).setOnClickListener(this);
        // Both buttons start disabled. The code button is enabled by a valid phone number while
        // no countdown runs.
        getCodeBtn.setEnabled(false);
        checkPhoneBtn.setEnabled(false);
        TextWatcher phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipping this during the countdown keeps a phone edit from re-enabling the code
                // button before onFinish.
                if (!timerStarted) {
                    getCodeBtn.setEnabled(YUtils.checkPhone(s.toString()));
                }
                // Submit needs more than 3 code characters, a valid phone and a code already
                // requested. For example, a valid phone with "1234" after a request enables it,
                // while "123" does not. The code watcher evaluates the same condition from the
                // other field.
                checkPhoneBtn.setEnabled(codeEdit.length() > 3 && YUtils.checkPhone(s.toString()) && codeSent);
            }
        };
        TextWatcher codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkPhoneBtn.setEnabled(s.length() > 3 && YUtils.checkPhone(phoneEdit.getText().toString()) && codeSent);
            }
        };
        phoneEdit.addTextChangedListener(phoneWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
        clearBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        checkPhoneBtn.setOnClickListener(this);

        // 验证码倒计时
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                timerStarted = false;
                // When the countdown ends, the code button's state follows the current phone text,
                // because edits made during the countdown were ignored.
                getCodeBtn.setEnabled(YUtils.checkPhone(phoneEdit.getText().toString()));
                getCodeBtn.setText("获取验证码");
            }
        };

        // Kept so the bind request can read the third-party identity extras.
        mIntent = getIntent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_icon:
                phoneEdit.setText("");
                break;
            //获取验证码
            case R.id.getCode_btn:
                Map<String, String> map = new HashMap<>();
                map.put("mobile", phoneEdit.getText().toString());
                map.put("_t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                // The signature is the MD5 of the parameter string built from mobile and _t only.
                // It is computed before the URL entry is added, so moving that put above this line
                // would change what gets signed.
                map.put("_s", DataHandler.encryptMD5(DataHandler.getParamString(map)));
                map.put(CM.URL, "/user/sendcode");
                // The reply is ignored, and the countdown below starts right after sending without
                // waiting for it.
                DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                    }
                });
                timer.start();
                timerStarted = true;
                getCodeBtn.setEnabled(false);
                // Set before the submit state is recomputed, so a code typed before requesting
                // becomes submittable immediately.
                codeSent = true;
                checkPhoneBtn.setEnabled(codeEdit.length() > 3 && YUtils.checkPhone(phoneEdit.getText().toString()) && codeSent);
                break;
            //协议
            case R.id.protocol:
                Intent intent = new Intent(this, WebActivity.class);
                // The policy URL comes from shared preferences, falling back to an empty string if
                // none is stored.
                intent.putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.UserPolicy, ""));
                startActivity(intent);
                break;
            // 绑定手机
            case R.id.login_btn:
                Map<String, String> mp = DataHandler.getNewParams("/user/wxqqbindmobile");
                mp.put("mobile", phoneEdit.getText().toString());
                mp.put("code", codeEdit.getText().toString());
                mp.put("imageUrl", mIntent.getStringExtra("imageUrl"));
                mp.put("keyId", mIntent.getStringExtra("openId"));
                mp.put("nickname", mIntent.getStringExtra("nickName"));
                mp.put("method", mIntent.getStringExtra("method"));
                mp.put("deviceType", "android");
                // The push client id can be null until the push SDK has one; an empty string is
                // sent in that case.
                String clientId = PushManager.getInstance().getClientid(this);
                if (clientId == null) {
                    clientId = "";
                }
                mp.put("clientId", clientId);
                DataHandler.sendTrueRequest(mp, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        // Only the success code is acted on; any other response leaves the user on
                        // this screen.
                        if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                            JsonObject job = json.get(CM.Data).getAsJsonObject();
                            user = YUtils.fromJson(job.get("user"), User.class);
                            user.setToken(job.get(CM.TOKEN).getAsString());
                            App.getInstance(ThirdPartyLoginActivity.this).setUser(user);
                            if (!TextUtils.isEmpty(user.getCarOrderId())) {
                                // The order detail is loaded through handler 500 ms later rather
                                // than inside this callback.
                                handler.sendEmptyMessageDelayed(0, 500);
                            } else {
                                YUtils.startActivity(ThirdPartyLoginActivity.this, HomeActivity.class);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                }, true);
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * Any message runs carOrderDetail with the stored user; the message's contents are not read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            carOrderDetail(user);
        }
    };

    /**
     * 请求当前订单详情，保存后进入首页。
     */
    private void carOrderDetail(User user) {
        // Sends the freshly bound user's token and id explicitly. Both outcomes finish the
        // activity, but only success saves the detail, opens HomeActivity and sets RESULT_OK.
        Map<String, String> map = DataHandler.getNewParams("/home/carOrderDetail");
        map.put("orderId", user.getCarOrderId());
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    OrderDetail orderDetail = YUtils.fromJson(json.get(CM.Data).getAsJsonObject(), OrderDetail.class);
                    App.getInstance(ThirdPartyLoginActivity.this).saveOrderDetail(orderDetail);
                    YUtils.startActivity(ThirdPartyLoginActivity.this, HomeActivity.class);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showLong(ThirdPartyLoginActivity.this, "订单详情获取失败");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed.
        timer.cancel();
    }
}
