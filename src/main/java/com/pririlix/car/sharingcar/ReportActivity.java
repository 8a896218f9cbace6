/*
 * Lets the user report a car by writing a remark of up to 140 characters and taking up to four
 * photos, one for each slot. The photos and order data are uploaded to "/home/report". After a
 * successful upload, a ConfirmDialog asks whether to keep using the car: the positive button
 * closes this screen, and the negative one calls giveUpUse(), which posts to "/home/giveUpUse" and
 * returns to HomeActivity. photoIndex is state shared between the tap, the permission result and
 * the camera result, so each capture lands in the slot that was tapped.
 */
package com.pririlix.car.sharingcar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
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
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.ConfirmDialog;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.MediaUtils;
import com.pririlix.car.utils.PermissionUtil;
import com.pririlix.car.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private TextView tv_show;
    private OrderDetail orderDetail;
    /**
     * These three arrays are indexed by slot: 0 front, 1 left, 2 back, 3 right. urisTemp holds the
     * camera target until a result confirms it, and uris holds the accepted photos that get
     * uploaded.
     */
    private ImageView[] imageViews = new ImageView[4];
    private Uri[] uris = new Uri[4];
    private Uri[] urisTemp = new Uri[4];
    private int photoIndex;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        initUI();
    }

    private void initUI() {
        $(R.id.title_back).setOnClickListener(this);
        editText = $(R.id.edit_text);
        tv_show = $(R.id.tv_show);
        fillText(R.id.title, "举报");
        imageViews[0] = $(R.id.car_front);
        imageViews[1] = $(R.id.car_left);
        imageViews[2] = $(R.id.car_back);
        imageViews[3] = $(R.id.car_right);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setOnClickListener(this);
        }
        $(R.id.bn_upload).setOnClickListener(this);
        setListener();
    }

    @Override
    public void onClick(View v) {
        // The negative, positive and upload cases return early, so they never start the camera.
        // After the switch, every id except title_back reaches takePhoto(), which includes the
        // four photo slots.
        switch (v.getId()) {
            case R.id.negative:
                giveUpUse();
                return;
            case R.id.positive:
                finish();
                return;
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
                sendReport();
                return;
        }
        if (v.getId() != R.id.title_back) {
            takePhoto();
        }
    }

    private void takePhoto() {
        if (PermissionUtil.checkCameraPermission(this)) {
            // When the camera permission is missing, the request's result is handled in
            // onRequestPermissionsResult. That method launches the camera for the same photoIndex
            // once every permission is granted.
            urisTemp[photoIndex] = MediaUtils.takePhoto(this);
        } else {
            PermissionUtil.requestPermission(this, PermissionUtil.cameraPermission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // camera permission request
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            if (PermissionUtil.totallyGranted(grantResults)) {
                urisTemp[photoIndex] = MediaUtils.takePhoto(this);
            } else {
                ToastUtils.showShort(this, getString(R.string.no_permission_camera));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 919: photo taken with the camera
        if (resultCode == RESULT_OK && requestCode == 919) {
            // A photo is accepted only when the result is RESULT_OK with request code 919 and the
            // target file exists. A retake replaces that slot's earlier photo and thumbnail.
            if (urisTemp[photoIndex] != null && new File(urisTemp[photoIndex].getPath()).exists()) {
                uris[photoIndex] = urisTemp[photoIndex];
                Glide.with(this).load(uris[photoIndex]).into(imageViews[photoIndex]);
            }
        }
    }

    private void setListener() {
        editText.addTextChangedListener(new TextWatcher() {
            // temp holds the latest text given to onTextChanged and is checked against the
            // 140-character limit after each change.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is updated before trimming, so it can briefly show a negative
                // number.
                tv_show.setText("还可以输入" + (140 - s.length()) + "个字");
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                // Example: with the cursor at 141 after typing the 141st character, delete(140,
                // 141) removes it. setText then runs this watcher again with a length of 140, the
                // counter reads 0, and the cursor is put back.
                if (temp.length() > 140) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }
            }
        });
    }

    private void sendReport() {
        user = App.getInstance(this).getCurrentUser();
        // This local variable hides the orderDetail field, so the field stays unset until
        // giveUpUse() runs.
        OrderDetail orderDetail = App.getInstance(this).getOrderDetail();
        List<Uri> list = new ArrayList<>();
        // Despite its name, this becomes true as soon as any one slot has an existing photo file,
        // so a single photo is enough to send the report. With no photos, the user only gets a
        // toast.
        boolean allTaken = false;
        for (Uri uri : uris) {
            if (uri != null && new File(uri.getPath()).exists()) {
                list.add(uri);
                allTaken = true;
            }
        }
        if (allTaken) {
            Map<String, String> map = DataHandler.getNewParams("/home/report");
            map.put("carPlateNo", orderDetail.getCarNo());
            map.put("remark", editText.getText().toString());
            map.put(CM.TOKEN, user.getToken());
            map.put(CM.USER_ID, user.getUserId());
            map.put("orderId", user.getCarOrderId());
            // Sets the form key under which the photo files are sent, before the upload starts.
            mCallResult.fileKeyParam = "ReportPicture";
            DataHandler.upLoadBitmap(this, list, map, mCallResult, CM.Report);
        } else {
            ToastUtils.showShort(this, "请补全照片信息");
        }
    }

    private DataHandler.UploadResult mCallResult = new DataHandler.UploadResult() {

        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {
                // This dialog's positive and negative buttons are handled by the positive and
                // negative cases in onClick.
                ConfirmDialog.getInstance(ReportActivity.this).setMessage("车辆已经举报,是否继续用车？").setPositiveString("确认").setNegativeString("取消").show(getSupportFragmentManager(), "");
            }
        }
    };

    /**
     * 放弃用车
     */
    private void giveUpUse() {
        // Relies on the user field assigned in sendReport(), which runs before the dialog offering
        // this action can appear.
        orderDetail = App.getInstance(this).getOrderDetail();
        Map<String, String> map = DataHandler.getNewParams("/home/giveUpUse");
        map.put("carPlateNo", orderDetail.getCarNo());
        map.put("orderId", user.getCarOrderId());
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    // On success, the order is cleared from the user: the order id is set to "",
                    // the status to 30 and the start time to 0. The order detail is then dropped
                    // and the user is cached again.
                    user.setCarOrderId("");
                    user.setCarOrderStatus(30);
                    user.setCarOrderStartTime(0);
                    App.getInstance(ReportActivity.this).clearOrderDetail();
                    App.getInstance(ReportActivity.this).cacheUser();
                    Intent it = new Intent(ReportActivity.this, HomeActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // NEW_TASK together with CLEAR_TASK removes the existing activity stack, so
                    // HomeActivity becomes the only screen in the task.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
                    finish();
                }
            }
        }, true);
    }
}
