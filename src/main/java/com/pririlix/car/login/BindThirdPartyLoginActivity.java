/*
 * Verifies a phone number by SMS code and binds it to a WeChat or QQ account, reusing the login
 * layout with the third-party area hidden. Two text watchers and a 60-second countdown keep the
 * buttons in step. The get-code button needs a valid phone and no running countdown. The bind
 * button also needs a code already requested and more than three code characters. Binding posts
 * the number, the code and the third-party profile read from the launching intent. On success the
 * stored user gets its bind flag set, a refresh broadcast is sent and the screen returns
 * RESULT_OK.
 */
package com.pririlix.car.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BindThirdPartyLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit;
    private Button getCodeBtn, checkPhoneBtn;
    private View clearBtn;
    private Intent mIntent;
    private User user;

    /**
     * codeSent turns true on the first code request and never goes back; timerStarted is true only
     * while the countdown runs, which stops the phone watcher from re-enabling the get-code button
     * mid-countdown.
     */
    private boolean codeSent, timerStarted;
    private CountDownTimer timer;
    /**
     * Whatever the message, this loads the order detail for the user captured in onCreate.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            carOrderDetail(user);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        codeEdit = (EditText) findViewById(R.id.verifyCode_edit);
        getCodeBtn = (Button) findViewById(R.id.getCode_btn);
        checkPhoneBtn = (Button) findViewById(R.id.login_btn);
        clearBtn = findViewById(R.id.clear_icon);
        $(R.id.third_wrap).setVisibility(View.GONE);
        $(R.id.protocol).setOnClickListener(this);
        checkPhoneBtn.setText(R.string.bind_check);
        fillText(R.id.title, "手机验证");
        $(R.id.title_back).setOnClickListener(this);
        // Both buttons start disabled; only the watchers, the countdown's finish and a code
        // request change that.
        getCodeBtn.setEnabled(false);
        checkPhoneBtn.setEnabled(false);
        // Read once here; a successful bind modifies this same object and saves it back.
        user = App.getInstance(this).getCurrentUser();
        TextWatcher phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!timerStarted) {
                    getCodeBtn.setEnabled(YUtils.checkPhone(s.toString()));
                }
                // Example: a valid phone, a code "1234" (length 4) and a code already requested
                // enable binding; "123" does not, nor does any code before a request.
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
                // Same rule as the phone watcher, checked from the code side so an edit in either
                // field can enable the button.
                checkPhoneBtn.setEnabled(s.length() > 3 && YUtils.checkPhone(phoneEdit.getText().toString()) && codeSent);
            }
        };
        phoneEdit.addTextChangedListener(phoneWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
        clearBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        checkPhoneBtn.setOnClickListener(this);
        // Runs 60 000 ms with 1 000 ms ticks; onTick shows whole remaining seconds, e.g. 59 400 ms
        // shows "59秒".
        timer = new CountDownTimer(60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                timerStarted = false;
                // Re-enables only if the phone entered now is valid, since it may have been edited
                // during the countdown.
                getCodeBtn.setEnabled(YUtils.checkPhone(phoneEdit.getText().toString()));
                getCodeBtn.setText("获取验证码");
            }
        };
        mIntent = getIntent();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.clear_icon:
                phoneEdit.setText("");
                break;
            case R.id.getCode_btn:
                Map<String,String> map = new HashMap<>();
                map.put("mobile",phoneEdit.getText().toString());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String format = sdf.format(new Date(System.currentTimeMillis()));
                map.put("_t",format);
                // _s is computed before the URL entry is added, so the MD5 covers only mobile and
                // the local timestamp _t.
                map.put("_s",DataHandler.encryptMD5(DataHandler.getParamString(map)));
                map.put(CM.URL,"/user/sendcode");
                DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {

                    }
                });
                // The countdown starts and the button locks without waiting for a reply; the empty
                // callback ignores the response.
                timer.start();
                timerStarted = true;
                getCodeBtn.setEnabled(false);
                codeSent = true;
                // Rechecked here because codeSent has just become true and a code may already be
                // typed.
                checkPhoneBtn.setEnabled(codeEdit.length() > 3 && YUtils.checkPhone(phoneEdit.getText().toString()) && codeSent);
                break;
            case R.id.protocol:
                Intent intentProtocol = new Intent(this, WebActivity.class);
                // Falls back to "" when the user policy address has not been stored in
                // preferences.
                intentProtocol.putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.UserPolicy,""));
                startActivity(intentProtocol);
                break;
            case R.id.login_btn:
                Map<String,String> map1 = DataHandler.getNewParams("/user/wxqqbindmobile");
                map1.put("mobile",phoneEdit.getText().toString());
                map1.put("code",codeEdit.getText().toString());
                // Profile fields come from extras keyed imageUrl, openId, nickName and method;
                // openId is sent as keyId.
                map1.put("imageUrl",mIntent.getStringExtra("imageUrl"));
                map1.put("keyId",mIntent.getStringExtra("openId"));
                map1.put("nickname",mIntent.getStringExtra("nickName"));
                map1.put("method",mIntent.getStringExtra("method"));
                map1.put("deviceType", "android");
                String clientId = PushManager.getInstance().getClientid(this);
                // A missing push client id is sent as an empty string instead of being left out.
                if (clientId == null) {
                    clientId = "";
                }
                map1.put("clientId", clientId);
                DataHandler.sendTrueRequest(map1, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        // A non-success code leaves the screen open and does nothing further here.
                        if (json.get(CM.Code).getAsInt() == CM.SUCCESS){
                            //第三方账号绑定手机号成功
                            if (mIntent.getStringExtra("method").equals("wx")) {
                                // Any method other than "wx" is treated as QQ.
                                user.setWxbind(1);
                            } else {
                                user.setQqbind(1);
                            }
                            // The user is saved before the broadcast, so anything reading the
                            // current user afterwards sees the new bind flag.
                            App.getInstance(BindThirdPartyLoginActivity.this).setUser(user);
                            Intent intent = new Intent(CM.REFRESH_USER);
                            sendBroadcast(intent);
                            ToastUtils.showLong(BindThirdPartyLoginActivity.this,"绑定成功");
                            setResult(RESULT_OK);
                            finish();

                        }
                    }
                }, true);
                break;

        }
    }

    /**
     * Fetches the order named by the user's car order id, passing the token and user id; success
     * stores the detail, opens home and returns RESULT_OK, while failure shows a toast and only
     * closes this screen.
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
                    App.getInstance(BindThirdPartyLoginActivity.this).saveOrderDetail(orderDetail);
                    YUtils.startActivity(BindThirdPartyLoginActivity.this, HomeActivity.class);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showLong(BindThirdPartyLoginActivity.this, "订单详情获取失败");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks stop updating this screen's button once it is
        // destroyed.
        timer.cancel();
    }
}
