/*
 * Lets the user fill four photo slots from the camera and hands the chosen Uris back to the caller
 * as an activity result. Tapping a slot stores its index in photoIndex, which takePhoto, the
 * permission callback and onActivityResult all read, so only one capture can be pending at a time.
 * A new capture's Uri waits in urisTemp and moves into uris only after the result arrives and the
 * file exists. Leaving by back returns RESULT_CANCELED and a successful upload response returns
 * RESULT_OK, both carrying the uris array.
 */
package com.pririlix.car.sharingcar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.pririlix.car.R;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.MediaUtils;
import com.pririlix.car.utils.PermissionUtil;
import com.pririlix.car.utils.ToastUtils;

import java.io.File;

public class UpLoadCarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index i of imageViews, uris and urisTemp refers to the same slot, so all three must keep
     * length 4 to match the four views bound in initUI.
     */
    private ImageView[] imageViews = new ImageView[4];
    private Uri[] uris = new Uri[4];
    private Uri[] urisTemp = new Uri[4];
    /**
     * Slot of the capture in progress; onClick sets it before takePhoto, and it is read again when
     * the permission or camera result comes back.
     */
    private int photoIndex;
    private int upLoadTypte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        initUI();
    }

    private void initUI() {
        $(R.id.title_back).setOnClickListener(this);
        fillText(R.id.title, "拍照上传");

        imageViews[0] = (ImageView) $(R.id.car_front);
        imageViews[1] = (ImageView) $(R.id.car_left);
        imageViews[2] = (ImageView) $(R.id.car_back);
        imageViews[3] = (ImageView) $(R.id.car_right);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setOnClickListener(this);
        }
        $(R.id.bn_upload).setOnClickListener(this);

        // Defaults to 0 when the caller sent no "back" extra.
        upLoadTypte = getIntent().getIntExtra("back",0);
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra("uris");
        // The loop stops at the shortest of the three arrays: six incoming Uris fill only slots 0
        // to 3, two fill slots 0 and 1, and a null entry leaves its slot empty.
        if (parcelables != null)
            for (int i = 0; i < Math.min(Math.min(uris.length, imageViews.length), parcelables.length); i++) {
                if (parcelables[i] != null) {
                    uris[i] = (Uri) parcelables[i];
                    // A copy of i that the anonymous Runnable can capture, since Java only lets it
                    // capture effectively final locals.
                    final int finalI = i;
                    // Posting puts the Glide load on the view's queue, so it runs once the view is
                    // attached rather than during onCreate.
                    imageViews[i].post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(UpLoadCarActivity.this).load(uris[finalI]).into(imageViews[finalI]);
                        }
                    });
                }
            }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
            // Returns early so the upload button never starts a capture here.
            case R.id.bn_upload:
                return;
            default:
                break;
        }
        // Only the four slot views reach takePhoto, each with photoIndex just set above.
        if (view.getId() != R.id.title_back)
            takePhoto();
    }

/**
 * On a response that DataHandler.success accepts, returns the photo Uris with RESULT_OK and
 * closes; otherwise shows a failure toast and keeps the screen open for another try.
 */
private DataHandler.UploadResult mCallResult = new DataHandler.UploadResult() {
    @Override
    public void handleMessage(JsonObject json) {
        if (DataHandler.success(json)) {
            Intent intent = new Intent();
            Bundle bundle=new Bundle();
            bundle.putParcelableArray("uris",uris);
            intent.putExtras(bundle);
            setResult(RESULT_OK,intent );
            ToastUtils.showShort(UpLoadCarActivity.this,"上传成功");
            finish();
        }else
            ToastUtils.showShort(UpLoadCarActivity.this,"上传失败，请重新上传");
    }
};

    private void takePhoto() {
        // Without camera permission no capture starts now; onRequestPermissionsResult starts it
        // for the same photoIndex once every requested permission is granted.
        if (PermissionUtil.checkCameraPermission(this))
            urisTemp[photoIndex] = MediaUtils.takePhoto(this);
        else
            PermissionUtil.requestPermission(this, PermissionUtil.cameraPermission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.REQUEST_CODE)
            if (PermissionUtil.totallyGranted(grantResults))
                urisTemp[photoIndex] = MediaUtils.takePhoto(this);
            else
                ToastUtils.showShort(this, getString(R.string.no_permission_camera));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_OK and request code 919 are required, so a cancelled capture leaves the
        // slot's earlier photo in place.
        if (resultCode == RESULT_OK && requestCode == 919)
            if (urisTemp[photoIndex] != null && new File(urisTemp[photoIndex].getPath()).exists()) {
                uris[photoIndex] = urisTemp[photoIndex];
                Glide.with(this).load(uris[photoIndex]).into(imageViews[photoIndex]);
            }
    }

    @Override
    public void onBackPressed() {
        // Photos taken so far are still returned, marked RESULT_CANCELED, so the caller can keep
        // them.
        Intent intent = new Intent();
        Bundle bundle=new Bundle();
        bundle.putParcelableArray("uris",uris);
        intent.putExtras(bundle);
        setResult(RESULT_CANCELED,intent );
        super.onBackPressed();
    }
}
