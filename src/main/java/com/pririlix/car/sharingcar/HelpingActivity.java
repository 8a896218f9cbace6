/*
 * Help screen whose customer service button shows a stored phone number and opens the dialer with
 * it. initUI reads the number from private shared preferences, puts it on the button, and shows a
 * toast when it is empty. onClick handles back and the service button.
 */
package com.pririlix.car.sharingcar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.pririlix.car.R;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;

/**
 * 帮助界面
 */
public class HelpingActivity extends BaseActivity implements View.OnClickListener {
    private String serviceNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_helping);

        initUI();
    }

    private void initUI() {
        fillText(R.id.title, "帮助");
        //读取服务电话
        SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        // The default is empty when no number was ever saved, which leads to the toast below.
        serviceNumber = sp.getString(CM.ServiceNumber, "");

        $(R.id.title_back).setOnClickListener(this);
        $(R.id.item1).setOnClickListener(this);
        $(R.id.item2).setOnClickListener(this);
        $(R.id.item3).setOnClickListener(this);
        $(R.id.item4).setOnClickListener(this);
        $(R.id.item5).setOnClickListener(this);
        // When the number is empty, the button keeps its layout text, but its click listener is
        // still attached.
        if (!TextUtils.isEmpty(serviceNumber)) {
            ((Button) $(R.id.service)).setText("联系客服：" + serviceNumber);
        } else {
            ToastUtils.showLong(this, "客服电话获取失败");
        }
        $(R.id.service).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.service:
                // 打开拨号界面拨号
                it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceNumber));
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                break;
        }
    }
}
