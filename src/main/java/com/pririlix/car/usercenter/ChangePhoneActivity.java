/*
 * Lets the signed-in user switch to a new phone number in two steps. Tapping the code button
 * checks the number, asks the server to text a code to it, and locks the button for a 60-second
 * countdown. Tapping confirm checks the number and that a code was typed, then changeMobile sends
 * both with the user's id and token. On success the cached User gets the new number and is saved
 * back, a CM.REFRESH_USER broadcast goes out and the screen closes; otherwise the server's message
 * is shown.
 */
package com.pririlix.car.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Changes the signed-in user's phone number: the new number is confirmed by an SMS code, as on
 * the login screen, whose layout this screen reuses without the third-party block.
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit;
    private Button getCodeBtn;
    /**
     * Counts down 60 seconds in one-second steps while the code button is locked; it is built once
     * in onCreate and restarted by each code request that passes the number check.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        fillText(R.id.title, "更换手机号");
        // The login layout's third-party, agreement and protocol parts do not apply to a number
        // change, so they are hidden.
        $(R.id.third_wrap).setVisibility(View.GONE);
        $(R.id.tv_agreement).setVisibility(View.GONE);
        $(R.id.protocol).setVisibility(View.GONE);
        phoneEdit = $(R.id.phone_edit);
        phoneEdit.setHint("请输入新手机号");
        codeEdit = $(R.id.verifyCode_edit);
        getCodeBtn = $(R.id.getCode_btn);
        Button okBtn = $(R.id.login_btn);
        okBtn.setText("确认更换");
        okBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        $(R.id.clear_icon).setOnClickListener(this);
        $(R.id.title_back).setOnClickListener(this);
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 45800 ms left shows as 45秒.
                getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Only here is the button enabled again, so no second code can be asked for until
                // the 60 seconds run out.
                getCodeBtn.setEnabled(true);
                getCodeBtn.setText("获取验证码");
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.clear_icon:
                phoneEdit.setText("");
                break;
            case R.id.getCode_btn:
                if (!YUtils.checkPhone(phoneEdit.getText().toString())) {
                    ToastUtils.showShort(this, "请输入正确的手机号");
                    break;
                }
                Map<String, String> map = new HashMap<>();
                map.put("mobile", phoneEdit.getText().toString());
                // The request time, in local time to the second, goes in before the signature so
                // it is among the entries signed.
                map.put("_t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                // The signature is computed while the map holds only mobile and _t, before CM.URL
                // is added, so the path is not among the entries passed to getParamString.
                map.put("_s", DataHandler.encryptMD5(DataHandler.getParamString(map)));
                map.put(CM.URL, "/user/sendcode");
                // The reply is not read: the countdown below starts as soon as the request is
                // sent, whatever the server answers.
                DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                    }
                }, false);
                timer.start();
                getCodeBtn.setEnabled(false);
                break;
            case R.id.login_btn:
                if (!YUtils.checkPhone(phoneEdit.getText().toString())) {
                    ToastUtils.showShort(this, "请输入正确的手机号");
                    break;
                }
                // Only emptiness is checked here; whether the code is right is left to the server.
                if (codeEdit.length() == 0) {
                    ToastUtils.showShort(this, "请输入验证码");
                    break;
                }
                changeMobile(phoneEdit.getText().toString());
                break;
        }
    }

    private void changeMobile(final String mobile) {
        // The current user supplies id and token for the request and is the same object updated on
        // success.
        final User user = App.getInstance(this).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/user/changemobile");
        map.put("mobile", mobile);
        map.put("code", codeEdit.getText().toString());
        map.put(CM.USER_ID, user.getUserId());
        map.put(CM.TOKEN, user.getToken());
        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    user.setMobile(mobile);
                    App.getInstance(ChangePhoneActivity.this).setUser(user);
                    // The updated user is saved before this broadcast goes out, so screens
                    // listening for CM.REFRESH_USER can pick up the new number.
                    sendBroadcast(new Intent(CM.REFRESH_USER));
                    ToastUtils.showShort(ChangePhoneActivity.this, "手机号已更换");
                    finish();
                } else {
                    // On failure the server's CM.MSG text is shown and the screen stays open for
                    // another try.
                    ToastUtils.showShort(ChangePhoneActivity.this, json.get(CM.MSG).getAsString());
                }
            }
        }, true);
    }
}
