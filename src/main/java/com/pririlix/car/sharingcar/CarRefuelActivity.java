/*
 * Records a refuel for the current order. The user photographs four sides of the car, types a
 * remark of up to 140 characters and enters an amount, then everything is uploaded to
 * "/home/afterFuel". Tapping a thumbnail stores its slot in photoIndex, checks the camera
 * permission, and launches the camera. The camera URI goes into urisTemp and is promoted to uris
 * in onActivityResult. photoIndex is shared state read by all three steps, so it must stay
 * unchanged between launching the camera and handling the result. A successful upload closes the
 * screen.
 */
package com.pririlix.car.sharingcar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.OrderDetail;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.MediaUtils;
import com.pririlix.car.utils.PermissionUtil;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 车辆加油
 */

public class CarRefuelActivity extends BaseActivity implements View.OnClickListener {
    private Bundle bundle;
    /**
     * Comes from the "id" intent extra (0 if the extra is absent) and is sent as the "id" upload
     * parameter.
     */
    private int id;
    private EditText editText, money_number;
    private TextView title_righttext, tv_show;
    /**
     * The slot order is front, left, back, right, and uris and urisTemp use the same slots.
     */
    private ImageView[] imageViews = new ImageView[4];
    private int photoIndex;
    /**
     * urisTemp holds the target URI the camera was asked to write. uris keeps only photos
     * confirmed after RESULT_OK, so a cancelled shot leaves the slot's previous photo in place.
     */
    private Uri[] uris = new Uri[4], urisTemp = new Uri[4];
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_carrefuel);

        id = getIntent().getIntExtra("id",0);
        initUI();
    }

    private void initUI() {
        $(R.id.title_back).setOnClickListener(this);
        editText = (EditText) $(R.id.edit_text);
        money_number = (EditText) $(R.id.money_number);
        tv_show = (TextView) $(R.id.tv_show);

        title_righttext = (TextView)findViewById(R.id.title_righttext);
        title_righttext.setText("加油记录");
        title_righttext.setVisibility(View.VISIBLE);
        title_righttext.setOnClickListener(this);

        fillText(R.id.title, "车辆加油");
        imageViews[0] = (ImageView) $(R.id.car_front);
        imageViews[1] = (ImageView) $(R.id.car_left);
        imageViews[2] = (ImageView) $(R.id.car_back);
        imageViews[3] = (ImageView) $(R.id.car_right);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setOnClickListener(this);
        }
        $(R.id.bn_upload).setOnClickListener(this);

        setListener();
    }

    @Override
    public void onClick(View v) {
        // Thumbnail cases only record the slot and fall through to takePhoto below. Upload returns
        // early so it takes no photo. The records button reaches the default case.
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.car_front:
                photoIndex = 0;
                break;
            case R.id.car_left:
                photoIndex = 1;
                break;
            case R.id.car_back:
                photoIndex = 2;
                break;
            case R.id.car_right:
                photoIndex = 3;
                break;
            case R.id.bn_upload:
                startRefuel();
                return;
            default:
                break;
        }
        // Every id except back and the records button is one of the four thumbnails here, so they
        // all start the camera.
        if (v.getId() == R.id.title_righttext){
            YUtils.startActivity(CarRefuelActivity.this,RefuelDetailByOrderActivity.class);
        }else if (v.getId() != R.id.title_back) {
            takePhoto();
        }
    }

    private void takePhoto() {
        // Without permission it only requests it. onRequestPermissionsResult then retries the
        // photo for the same photoIndex.
        if (PermissionUtil.checkCameraPermission(this)) {
            urisTemp[photoIndex] = MediaUtils.takePhoto(this);
        } else {
            PermissionUtil.requestPermission(this, PermissionUtil.cameraPermission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            if (PermissionUtil.totallyGranted(grantResults))
                urisTemp[photoIndex] = MediaUtils.takePhoto(this);
            else {
                ToastUtils.showShort(this, getString(R.string.no_permission_camera));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The file-existence check keeps a RESULT_OK without a written file from replacing the
            // slot's previous photo.
            if (requestCode == 919) {// 调用相机拍照
                if (urisTemp[photoIndex] != null && new File(urisTemp[photoIndex].getPath()).exists()) {
                    uris[photoIndex] = urisTemp[photoIndex];
                    Glide.with(this).load(uris[photoIndex]).into(imageViews[photoIndex]);
                }
            }
        }
    }

    private void setListener() {
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 变化后的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is shown before trimming. At 141 characters it briefly reads -1,
                // then the text is trimmed and the counter is recomputed.
                tv_show.setText("还可以输入" + (140 - s.length()) + "个字");
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                // Each pass deletes the character before the cursor (or the selection). setText
                // runs this watcher again, so the deletion repeats while the text is still over
                // 140.
                if (temp.length() > 140) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }
            }
        });

    }

    private void startRefuel() {
        // The user and order detail come from the App instance. The order's car number is sent as
        // carPlateNo.
        user = App.getInstance(this).getCurrentUser();
        OrderDetail orderDetail = App.getInstance(this).getOrderDetail();
        List<Uri> list = new ArrayList<>();
        // Only existing files are added to the upload list; all four must be there.
        for (Uri uri : uris) {
            if (uri != null && new File(uri.getPath()).exists()) {
                list.add(uri);
            }
        }
        // For example, three existing photos give 3 != 4, so the "complete the photos" toast is
        // shown and nothing is sent.
        boolean allTaken = list.size() == uris.length;
        if (allTaken) {
            // The amount is only checked for being non-empty and is sent as typed. The remark may
            // be empty.
            if (!TextUtils.isEmpty(money_number.getText().toString())) {
                Map<String, String> map = DataHandler.getNewParams("/home/afterFuel");
                map.put("carPlateNo", orderDetail.getCarNo());
                map.put("remark", editText.getText().toString());
                map.put(CM.TOKEN, user.getToken());
                map.put(CM.USER_ID, user.getUserId());
                map.put("amount", money_number.getText().toString());
                map.put("id",""+id);
                // Sets the form field name under which the photo files are uploaded.
                mCallResult.fileKeyParam = "invoice";
                DataHandler.upLoadBitmap(this, list, map, mCallResult, CM.car_Refuel);
            }else {
                ToastUtils.showLong(CarRefuelActivity.this,"请输入充值金额");
            }
        } else {
            ToastUtils.showShort(CarRefuelActivity.this, "请补全照片信息");
        }
    }

    /**
     * Only a successful response is handled here: it shows a toast and closes the screen. On
     * failure the screen stays open with its input intact, so the user can upload again.
     */
    private DataHandler.UploadResult mCallResult = new DataHandler.UploadResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {
                ToastUtils.showLong(CarRefuelActivity.this, "加油成功");
                finish();
            }
        }
    };
}
