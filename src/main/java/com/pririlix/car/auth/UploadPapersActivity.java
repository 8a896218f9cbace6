/*
 * Collects a front and a back photo of either an identity card or a driving licence and uploads
 * both. The "isID" extra sets the mode, and licence is used when the extra is absent. The mode
 * chooses the title, the upload path, the two file field names and which status is set on success.
 * Tapping a card records the side in pickFront, and getPhoto then offers gallery or camera. The
 * chosen Uri lands in frontUri or backUri, either when the camera is launched or in
 * onActivityResult for the gallery. A successful upload marks the cached user as under review and
 * broadcasts CM.REFRESH_USER so the qualification screen rebinds.
 */
package com.pririlix.car.auth;

import android.app.AlertDialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.databinding.ActivityUploadPapersBinding;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.pickphoto.PickPhotoActivity;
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

public class UploadPapersActivity extends BaseActivity implements View.OnClickListener {

    private ActivityUploadPapersBinding mBinding;
    /**
     * Source images for the two sides; both must be non-null and point to existing files before
     * the upload request is sent.
     */
    private Uri frontUri, backUri;
    /**
     * Which side the current pick fills; it is set before the dialog opens and read again when the
     * camera, permission or gallery result arrives, since none of those carry the side themselves.
     */
    private boolean pickFront;
    /**
     * Kept as a field so the list item listener, built before the dialog exists, can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * One instance serves every upload; onClick sets its fileKeyParams just before each upload so
     * the field names match the current mode.
     */
    private DataHandler.UploadResult mCallResult = new DataHandler.UploadResult() {

        @Override
        public void handleMessage(JsonObject json) {
            // Only the status of the uploaded document becomes CM.AUTHING; the other keeps its
            // value. The broadcast comes after cacheUser, so receivers reading the App's current
            // user see the new status.
            if (DataHandler.success(json)){
                if (isID){
                    mUser.setIdStatus(CM.AUTHING);
                }else
                    mUser.setLicenseStatus(CM.AUTHING);
                App.getInstance(UploadPapersActivity.this).cacheUser();
                Intent intent=new Intent(CM.REFRESH_USER);
                sendBroadcast(intent);
                ToastUtils.showShort(UploadPapersActivity.this, "上传成功");
                finish();
            }
            else{
                // The activity stays open with both picked photos kept, so pressing upload again
                // resends them.
                ToastUtils.showShort(UploadPapersActivity.this, "上传失败，请重新上传");
            }
        }
    };
    private ImageView show1;
    private ImageView show2;
    private boolean isID;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser=App.getInstance(this).getCurrentUser();
        isID=getIntent().getBooleanExtra("isID",false);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_upload_papers);
        setupAppbar();
        mBinding.setIsID(isID);
        mBinding.cardFront.setOnClickListener(this);
        mBinding.cardBack.setOnClickListener(this);
        mBinding.bnUpload.setOnClickListener(this);
        $(R.id.title_back).setOnClickListener(this);
        show1 = $(R.id.iv_show1);
        show2 = $(R.id.iv_show2);
        if (isID){
            fillText(R.id.title, "身份认证");
        }else{
            fillText(R.id.title, "驾照认证");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.bn_upload:
                // Checks for a file at each Uri's path, so both sides must be picked and still on
                // disk; otherwise the toast asks the user to complete the information.
                if (frontUri != null && new File(frontUri.getPath()).exists()
                        && backUri != null && new File(backUri.getPath()).exists()){
                    Map<String, String> map = DataHandler.getNewParams(isID?"/user/idcardupload":"/user/licenseupload");
                    // Field names are in front-then-back order to pair with the list below, which
                    // adds frontUri before backUri.
                    mCallResult.fileKeyParams= isID?new String[]{"idPhoto1","idPhoto2"}:new String[]{"licensePhoto1","licensePhoto2"};
                    map.put(CM.USER_ID, mUser.getUserId());
                    map.put(CM.TOKEN, mUser.getToken());
                    List<Uri> list = new ArrayList<>();
                    list.add(frontUri);
                    list.add(backUri);
                    DataHandler.upLoadBitmap(this, list, map, mCallResult,isID?CM.Id:CM.License);
                }
                else {
                    ToastUtils.showShort(this, "请补全身份信息");
                }

                break;
            case R.id.card_front:
                pickFront=true;
                getPhoto();
                break;
            case R.id.card_back:
                pickFront=false;
                getPhoto();
                break;
        }
    }

    private void getPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayList<CharSequence> list = new ArrayList<>();
        list.add("相册");
        list.add("拍照");
        // Uses the dialog_sex layout only for its list view, filled with two entries: gallery at
        // position 0, then camera.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
        final ListView lv = (ListView) rootView.findViewById(R.id.select_dialog_listview);
        lv.setAdapter(new ArrayAdapter<>(this, R.layout.simple_dialog_item_text, list));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        YUtils.startActivityForResult(UploadPapersActivity.this, PickPhotoActivity.class, CM.PICK_PHOTO);
                        break;
                    // Every position other than 0 is the camera. Without camera permission only a
                    // request is made, and the photo is taken later in onRequestPermissionsResult.
                    default:
                        if (PermissionUtil.checkCameraPermission(UploadPapersActivity.this)) {
                            if (pickFront) {
                                frontUri = MediaUtils.takePhoto(UploadPapersActivity.this);
                            } else {
                                backUri = MediaUtils.takePhoto(UploadPapersActivity.this);
                            }
                        } else {
                            PermissionUtil.requestPermission(UploadPapersActivity.this, PermissionUtil.cameraPermission);
                        }
                        break;
                }
                // Dismissed for both choices, including when only a permission request was
                // started.
                dialog.dismiss();
            }
        });
        builder.setView(rootView);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case PermissionUtil.REQUEST_CODE:
                // Resumes the blocked camera capture for the side still held in pickFront; a
                // denial only shows a toast and leaves that side as it was.
                if (PermissionUtil.totallyGranted(grantResults)){
                    if (pickFront) {
                        frontUri = MediaUtils.takePhoto(UploadPapersActivity.this);
                    } else {
                        backUri = MediaUtils.takePhoto(UploadPapersActivity.this);
                    }
                }
                else {
                    ToastUtils.showShort(this, getString(R.string.no_permission_camera));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera capture leaves that side without a photo (takePhoto assigned its Uri
        // before the capture); other results than RESULT_OK are ignored.
        if (resultCode == RESULT_OK){
            // 919: photo taken with the camera
            if (requestCode == 919){
                // The camera Uri was stored when the capture started, so here it is only shown in
                // the card; hiding the hint image marks that side as filled.
                if (pickFront){
                    if (frontUri != null)
                        Glide.with(this).load(frontUri).into(mBinding.cardFront);
                    show1.setVisibility(View.GONE);
                }else {
                    if (backUri != null)
                        Glide.with(this).load(backUri).into(mBinding.cardBack);
                    show2.setVisibility(View.GONE);
                }
            }else if (requestCode == CM.PICK_PHOTO){
                if (pickFront){
                    // A gallery pick returns the chosen image's Uri as the result intent's data.
                    frontUri=data.getData();
                    if (frontUri != null)
                        Glide.with(this).load(frontUri).into(mBinding.cardFront);
                    show1.setVisibility(View.GONE);

                }else {
                    backUri= data.getData();
                    if (backUri != null)
                        Glide.with(this).load(backUri).into(mBinding.cardBack);
                    show2.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 919) {
            if (pickFront) frontUri = null; else backUri = null;
        }
    }
}
