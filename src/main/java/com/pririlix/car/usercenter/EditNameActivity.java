/*
 * Edits the user's nickname. A text watcher shows the clear icon only while there is text. Save
 * checks the text locally, then posts it to /user/updatenickname. On success the cached user gets
 * the new name, REFRESH_USER is broadcast and the screen closes.
 */
package com.pririlix.car.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

import java.util.Map;

public class EditNameActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText nameEdit;
    private ImageView clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        nameEdit = (EditText) $(R.id.name_edit);
        nameEdit.addTextChangedListener(this);
        clear = (ImageView) $(R.id.clear_icon);
        clear.setOnClickListener(this);
        $(R.id.save).setVisibility(View.VISIBLE);
        $(R.id.save).setOnClickListener(this);
        $(R.id.title_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_icon:
                // Setting empty text triggers afterTextChanged, which hides the clear icon again.
                nameEdit.setText("");
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.save:
                // Empty input is caught first, so it gets its own message and never reaches
                // nickNameValid.
                if (nameEdit.length() == 0) {
                    ToastUtils.showShort(this, "昵称不能为空");
                    break;
                }
                // Final so that the success callback can store exactly the string that was sent.
                final String nickNameStr = nameEdit.getText().toString();
                if (!YUtils.nickNameValid(nickNameStr)) {
                    // Length only chooses the message after YUtils has already rejected the name.
                    // A 1-character name gets the too-short toast, a 17-character name gets the
                    // too-long toast, and any other rejected name is blamed on illegal characters.
                    if (nickNameStr.length() < 2) {
                        ToastUtils.showShort(this, "昵称长度不能小于2位");
                    } else if (nickNameStr.length() > 16) {
                        ToastUtils.showShort(this, "昵称长度不能大于16位");
                    } else {
                        ToastUtils.showShort(this, "昵称带有非法字符");
                    }
                    break;
                }
                Map<String, String> map = DataHandler.getNewParams("/user/updatenickname");
                map.put("nickName", nickNameStr);
                map.put(CM.TOKEN, App.getInstance(this).gettoken());
                map.put(CM.USER_ID, App.getInstance(this).getuserid());
                DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        // A non-success response shows nothing and leaves the screen open.
                        if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                            ToastUtils.showShort(EditNameActivity.this, "修改昵称成功");

                            User user = App.getInstance(EditNameActivity.this).getCurrentUser();
                            user.setNickname(nickNameStr);
                            // The user object is changed in place and then stored through setUser,
                            // so other screens read the new name once REFRESH_USER is handled.
                            App.getInstance(EditNameActivity.this).setUser(user);
                            Intent intent = new Intent(CM.REFRESH_USER);
                            sendBroadcast(intent);
                            finish();

                        }
                    }
                }, true);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including the clear button's, so the icon tracks whether the
        // field is empty.
        clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

    }
}
