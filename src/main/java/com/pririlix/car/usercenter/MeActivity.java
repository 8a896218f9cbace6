/*
 * Shows the signed-in user's profile page and lets them change their avatar. onCreate labels the
 * menu rows, attaches click handlers, binds the current user and reads the invite link from
 * preferences. onResume refreshes the avatar, nickname, verified badge and balance from that user
 * each time the screen comes back. onClick sends taps to other screens, a share dialog or web
 * pages. Tapping the avatar opens a gallery-or-camera chooser, and the chosen or cropped image
 * reaches onActivityResult, then updateHeader for upload. The upload callback then stores the new
 * image URL in mUser and caches the user.
 */
package com.pririlix.car.usercenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.SettingActivity;
import com.pririlix.car.bean.ShareContent;
import com.pririlix.car.bean.User;
import com.pririlix.car.databinding.ActivityMeBinding;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.pickphoto.PickPhotoActivity;
import com.pririlix.car.sharingcar.RefuelDetailActivity;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.ShareDialog;
import com.pririlix.car.ui.WebActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.MediaUtils;
import com.pririlix.car.utils.PermissionUtil;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.NormalItemView;

import java.util.ArrayList;
import java.util.Map;

public class MeActivity extends BaseActivity implements View.OnClickListener {

    private TextView nickname, verified;
    private NormalItemView walletCount;
    /**
     * Invite link read once in onCreate and used as the share link; it is an empty string when the
     * preference is missing.
     */
    private String url;
    /**
     * This is the object the upload callback changes, so the onResume refresh and the cached user
     * both see the new image URL.
     */
    private User mUser;
    private ActivityMeBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_me);
        mBinding.item0.setInitItemView(R.string.my_wallet, true, true, null);
        mBinding.item1.setInitItemView(R.string.my_order, true, true, null);
        mBinding.item2.setInitItemView(R.string.records, true, true, null);
        mBinding.item3.setInitItemView(R.string.invite, true, true, null);
        mBinding.item4.setInitItemView(R.string.guide, true, true, null);
        mBinding.item5.setInitItemView(R.string.about_us, true, false, null);
        mBinding.tvSetting.setOnClickListener(this);
        mBinding.clickable0.setOnClickListener(this);
        mBinding.clickable1.setOnClickListener(this);
        mBinding.clickable2.setOnClickListener(this);
        mBinding.clickable3.setOnClickListener(this);
        mBinding.clickable4.setOnClickListener(this);
        mBinding.clickable5.setOnClickListener(this);
        mBinding.clickable7.setOnClickListener(this);
        mBinding.back.setOnClickListener(this);
        mBinding.setting.setOnClickListener(this);
        mBinding.userHead.setOnClickListener(this);
        // The user is fetched once here, and later methods read fields of this reference without
        // calling getCurrentUser again.
        mUser = App.getInstance(this).getCurrentUser();
        mBinding.setUser(mUser);
        nickname = (TextView) findViewById(R.id.user_nickname);
        verified = (TextView) findViewById(R.id.tv_verified);
        walletCount = (NormalItemView) findViewById(R.id.item0);
        SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        url = sp.getString(CM.SettingInvite, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each field is written only when it has a value, so an empty nickname or image URL leaves
        // what the layout or binding already shows.
        if (!TextUtils.isEmpty(mUser.getImageUrl())) {
            YUtils.setUserHead(this, mUser, mBinding.userHead);
        }
        if (!TextUtils.isEmpty(mUser.getNickname())) {
            nickname.setText(mUser.getNickname());
        }
        // The badge needs all three statuses to qualify; otherwise this method leaves the verified
        // text unchanged.
        if (mUser.getIdStatus() == 1 && mUser.getLicenseStatus() == 1
                && mUser.getCarDepositStatus() == CM.AUTHED) {
            verified.setText("已认证");
            Drawable img = getResources().getDrawable(R.drawable.ic_verified);
            // setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon
            // would have zero size and not appear.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            verified.setCompoundDrawables(img, null, null, null);
        }
        // Shows the balance's string form followed by the yuan suffix.
        walletCount.setRightText(mUser.getBalance() + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_setting:
                YUtils.startActivity(this, SettingActivity.class);
                break;
            case R.id.user_head:
                selectorImage();
                break;
            case R.id.clickable0:
                YUtils.startActivity(this, MyWalletActivity.class);
                break;
            case R.id.clickable1:
                YUtils.startActivity(this, OrderActivity.class);
                break;
            case R.id.clickable2:
                YUtils.startActivity(this, IllegalActivity.class);
                break;
            case R.id.clickable7:
                YUtils.startActivity(this, RefuelDetailActivity.class);
                break;
            case R.id.clickable3://邀请
                // Uses the invite url cached in onCreate, with the same app-name text as both
                // title and description.
                ShareContent sc = new ShareContent(url, getString(R.string.app_name) + " 绿色出行",
                        getString(R.string.app_name) + " 绿色出行");
                ShareDialog sd = ShareDialog.newInstance(sc);
                sd.show(getSupportFragmentManager(), null);
                break;
            case R.id.clickable4://用户指南
                Intent intent = new Intent(this, WebActivity.class);
                // The guide and about URLs are read from preferences on each tap, unlike the
                // invite link, and a missing key passes an empty URL.
                intent.putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.USERGUIDE, ""));
                intent.putExtra(CM.TITLE, "用户指南");
                startActivity(intent);
                break;
            case R.id.clickable5:
                Intent aboutIntent = new Intent(this, WebActivity.class);
                aboutIntent.putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.about, ""));
                aboutIntent.putExtra(CM.TITLE, "关于我们");
                startActivity(aboutIntent);
                break;
        }
    }


    /**
     * Builds a two-entry chooser in a custom layout; position 0 is the first entry (gallery) and
     * any other position takes the camera path.
     */
    private void selectorImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayList<CharSequence> list = new ArrayList<>();
        list.add("相册");
        list.add("拍照");
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
        ListView listView = (ListView) rootView.findViewById(R.id.select_dialog_listview);
        listView.setAdapter(new ArrayAdapter(this, R.layout.simple_dialog_item_text, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Gallery path: asks PickPhotoActivity for a square circular crop with each
                    // side 40% of the screen width, so a 1080 px screen gives 432 px; the result
                    // comes back under CM.PICK_PHOTO.
                    Intent cropIntent = new Intent("customactioncrophoto");
                    cropIntent.setClass(MeActivity.this, PickPhotoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("aspectX", 1);
                    bundle.putInt("aspectY", 1);
                    int wh = YUtils.getScreenWidth(MeActivity.this);
                    bundle.putInt("outputX", (int) (wh * 0.4));
                    bundle.putInt("outputY", (int) (wh * 0.4));
                    bundle.putBoolean("circleCrop", true);
                    cropIntent.putExtras(bundle);
                    startActivityForResult(cropIntent, CM.PICK_PHOTO);
                } else {
                    // Takes a photo only when camera permission is already held; otherwise it
                    // requests permission, and onRequestPermissionsResult starts the camera once
                    // the permission is granted.
                    if (PermissionUtil.checkCameraPermission(MeActivity.this)) {
                        takePhotoUri = MediaUtils.takePhoto(MeActivity.this);
                    } else {
                        PermissionUtil.requestPermission(MeActivity.this, PermissionUtil.cameraPermission);
                    }
                }
                // dialog is assigned before show(), so it is set by the time any item can be
                // clicked.
                dialog.dismiss();
            }
        });
        builder.setView(rootView);
        dialog = builder.create();
        dialog.show();
    }

    private AlertDialog dialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PermissionUtil.REQUEST_CODE is handled; all other request codes are left to super.
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            if (PermissionUtil.totallyGranted(grantResults)) {
                takePhotoUri = MediaUtils.takePhoto(this);
            } else {
                ToastUtils.showShort(this, getString(R.string.no_permission_camera));
            }
        }
    }

    /**
     * takePhotoUri is set when the camera starts and cropPhotoUri when the crop starts; they
     * connect the separate onActivityResult calls and are kept only in memory.
     */
    private Uri takePhotoUri, cropPhotoUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving both Uris as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == CM.PICK_PHOTO) {
                updateHeader(data.getData());
            } else if (requestCode == 929) {
                updateHeader(cropPhotoUri);
            } else if (requestCode == 919) {
                if (takePhotoUri != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("aspectX", 1);
                    bundle.putInt("aspectY", 1);
                    int wh = YUtils.getScreenWidth(this);
                    bundle.putInt("outputX", (int) (wh * 0.4));
                    bundle.putInt("outputY", (int) (wh * 0.4));
                    bundle.putBoolean("circleCrop", true);
                    cropPhotoUri = MediaUtils.cropPhoto(takePhotoUri, this, bundle);
                }
            }
        }
    }


    /**
     * On success it reads imageUrl from the data object, redraws the avatar, caches the user and
     * sets RESULT_OK for the caller; any unsuccessful response leaves everything unchanged.
     */
    private DataHandler.UploadResult uploadResult = new DataHandler.UploadResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {
                JsonObject jo = json.get(CM.Data).getAsJsonObject();
                mUser.setImageUrl(jo.get("imageUrl").getAsString());
                YUtils.setUserHead(MeActivity.this, mUser, mBinding.userHead);
                App.getInstance(MeActivity.this).cacheUser();
                setResult(RESULT_OK);
            }
        }
    };

    private void updateHeader(Uri uri) {
        // Skips a null Uri or one with an empty path, so nothing is uploaded.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            Map<String, String> map = DataHandler.getNewParams("/user/updateimageurl");
            map.put(CM.USER_ID, mUser.getUserId());
            map.put(CM.TOKEN, mUser.getToken());
            // The shared callback's file key is set before every upload so the server receives the
            // file under the imageUrl form field.
            uploadResult.fileKeyParam = "imageUrl";
            DataHandler.upLoadBitmap(this, uri, map, uploadResult, CM.Avater);
        }
    }
}
