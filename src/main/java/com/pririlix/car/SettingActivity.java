/*
 * Settings screen for the logged-in user. It shows the current User through data binding, sends
 * row taps to editing screens, and lets the user replace the avatar, bind WeChat or QQ, or log
 * out. An avatar change runs pick or capture, then crop, then updateHeader; the upload callback
 * updates the user, caches it and sets RESULT_OK. Binding runs through umAuthListener: an OAuth
 * verify, then a platform-info fetch, then a bind screen whose OK result under FINISH_SELF closes
 * this screen. A receiver registered in initUI and unregistered in onDestroy rebinds the user on
 * each CM.REFRESH_USER broadcast.
 */
package com.pririlix.car;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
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

import com.google.gson.JsonObject;
import com.pririlix.car.auth.CarAuthActivity;
import com.pririlix.car.bean.User;
import com.pririlix.car.databinding.ActivitySettingBinding;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.login.BindThirdPartyLoginActivity;
import com.pririlix.car.login.LoginActivity;
import com.pririlix.car.pickphoto.PickPhotoActivity;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.ConfirmDialog;
import com.pririlix.car.usercenter.ChangePhoneActivity;
import com.pririlix.car.usercenter.EditNameActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.MediaUtils;
import com.pririlix.car.utils.PermissionUtil;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.NormalItemView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate. Its user variable is replaced by UpdateReceiver, and uploadResult reads its
     * userHead view.
     */
    private ActivitySettingBinding mBinding;

    private NormalItemView setting_name;
    private NormalItemView setting_phone;
    private NormalItemView setting_aptitude;
    private NormalItemView setting_WeChat;
    private NormalItemView setting_QQ;

    /**
     * Taken from App in onCreate. uploadResult changes this same object, and updateHeader and
     * exitLogin read its token and id.
     */
    private User user;

    /**
     * Created with the activity so the same instance can be registered in initUI and unregistered
     * in onDestroy.
     */
    private UpdateReceiver receiver = new UpdateReceiver();

    /**
     * Kept as a field so the item listener inside selectorImage can dismiss the dialog that was
     * built after the listener.
     */
    private AlertDialog dialog;
    /**
     * Set when camera capture starts, either straight from the dialog or after permission is
     * granted. It is read by the 919 branch of onActivityResult.
     */
    private Uri takePhotoUri;
    /**
     * Output of MediaUtils.cropPhoto. The 929 branch of onActivityResult uploads it.
     */
    private Uri cropPhotoUri;

    private UMShareAPI umApi;

    /**
     * Request code for the bind screen. An OK result for it finishes this activity.
     */
    private int FINISH_SELF = 177;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding and user must exist before initUI, which reads user.getImageUrl and
        // mBinding.userHead.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_setting);
        user = App.getInstance(this).getCurrentUser();
        mBinding.setUser(user);

        umApi = UMShareAPI.get(this);

        initUI();
    }

    private void initUI() {
        setting_name = $(R.id.setting_name);
        setting_phone = $(R.id.setting_phone);
        setting_aptitude = $(R.id.setting_aptitude);
        setting_WeChat = $(R.id.setting_WeChat);
        setting_QQ = $(R.id.setting_QQ);

        // Each row registers this activity as its click listener, so taps reach onClick and are
        // dispatched by view id.
        setting_name.setInitItemViewNormal(R.string.user_name, this);
        setting_phone.setInitItemViewNormal(R.string.user_phone, this);
        setting_aptitude.setInitItemViewNormal(R.string.user_aptitude, this);
        setting_WeChat.setInitItemViewNormal(R.string.user_weChat, this);
        setting_QQ.setInitItemViewNormal(R.string.user_QQ, this);

        // The avatar is loaded only when an image URL exists. Otherwise the layout's default
        // stays.
        if (!TextUtils.isEmpty(user.getImageUrl())) YUtils.setUserHead(this, user, mBinding.userHead);

        $(R.id.title_back).setOnClickListener(this);
        $(R.id.setting_image).setOnClickListener(this);
        $(R.id.exit_Login).setOnClickListener(this);


        // Registered here and removed in onDestroy, so the broadcast is only received while this
        // screen exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CM.REFRESH_USER);
        registerReceiver(receiver, filter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logout itself runs only on the positive id. The exit_Login row only opens the
            // confirmation dialog.
            case R.id.positive:
                exitLogin();
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.setting_image:
                selectorImage();
                break;
            case R.id.setting_name:
                YUtils.startActivity(this, EditNameActivity.class);
                break;
            case R.id.setting_phone:
                YUtils.startActivity(this, ChangePhoneActivity.class);
                break;
            case R.id.setting_aptitude:
                YUtils.startActivity(this, CarAuthActivity.class);
                break;
            case R.id.setting_WeChat:
                // Binding is attempted only when the flag is 0. With any other value the tap does
                // nothing. The QQ row does the same with getQqbind.
                if (user.getWxbind() == 0) umApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.setting_QQ:
                if (user.getQqbind() == 0) umApi.doOauthVerify(this, SHARE_MEDIA.QQ, umAuthListener);
                break;
            case R.id.exit_Login:
                ConfirmDialog.getInstance(this).setMessage("确认退出登录？").setPositiveString("确认").setNegativeString("取消").show(getSupportFragmentManager(), "");
                break;
        }
    }

    private void selectorImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayList<CharSequence> list = new ArrayList<>();
        list.add("相册");
        list.add("拍照");

        // The dialog list has two entries: position 0 picks from the gallery, and any other
        // position uses the camera.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
        ListView listView = (ListView) rootView.findViewById(R.id.select_dialog_listview);
        listView.setAdapter(new ArrayAdapter(this, R.layout.simple_dialog_item_text, list));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Gallery path: PickPhotoActivity gets a 1:1 aspect and a square output 40% of
                    // the screen width. For example, 1080 px gives 432×432. The result returns
                    // under CM.PICK_PHOTO with the URI in data.
                    Intent cropIntent = new Intent("customactioncrophoto");
                    cropIntent.setClass(SettingActivity.this, PickPhotoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("aspectX", 1);
                    bundle.putInt("aspectY", 1);
                    int wh = YUtils.getScreenWidth(SettingActivity.this);
                    bundle.putInt("outputX", (int) (wh * 0.4));
                    bundle.putInt("outputY", (int) (wh * 0.4));
                    bundle.putBoolean("circleCrop", true);
                    cropIntent.putExtras(bundle);
                    startActivityForResult(cropIntent, CM.PICK_PHOTO);
                } else {
                    // Without camera permission only a request is made. onRequestPermissionsResult
                    // starts the capture if the request is granted.
                    if (PermissionUtil.checkCameraPermission(SettingActivity.this)) {
                        takePhotoUri = MediaUtils.takePhoto(SettingActivity.this);
                    } else {
                        PermissionUtil.requestPermission(SettingActivity.this, PermissionUtil.cameraPermission);
                    }
                }
                // Runs after either choice, so the dialog closes before the next screen appears.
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
        // Only PermissionUtil.REQUEST_CODE is handled. A denial shows a toast and leaves
        // takePhotoUri unchanged.
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            if (PermissionUtil.totallyGranted(grantResults)) {
                takePhotoUri = MediaUtils.takePhoto(this);
            } else {
                ToastUtils.showShort(this, getString(R.string.no_permission_camera));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI, whether or not it is OK, so the WeChat and QQ
        // OAuth flows can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are ignored, so a cancelled pick, crop or bind changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == FINISH_SELF) finish();
            if(requestCode == CM.PICK_PHOTO) {
                updateHeader(data.getData());
            } else if(requestCode == 919) {
                if(takePhotoUri != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("aspectX", 1);
                    bundle.putInt("aspectY", 1);
                    int wh = YUtils.getScreenWidth(this);
                    bundle.putInt("outputX", (int) (wh * 0.4));
                    bundle.putInt("outputY", (int) (wh * 0.4));
                    bundle.putBoolean("circleCrop", true);
                    cropPhotoUri = MediaUtils.cropPhoto(takePhotoUri, this, bundle);
                }
            } else if (requestCode == 929) {
                // Uploads the crop output. A null cropPhotoUri is rejected by updateHeader's
                // guard.
                updateHeader(cropPhotoUri);
            }
        }
    }

    private void updateHeader(Uri uri) {
        // A null URI or one with an empty path skips the upload without any message.
        if(uri != null && !TextUtils.isEmpty(uri.getPath())) {
            Map<String, String> map = DataHandler.getNewParams("/user/updateimageurl");
            map.put(CM.USER_ID, user.getUserId());
            map.put(CM.TOKEN, user.getToken());
            // The file key is set on the shared callback object before each upload.
            // DataHandler.upLoadBitmap receives it together with the user id and token parameters.
            uploadResult.fileKeyParam = "imageUrl";
            DataHandler.upLoadBitmap(this, uri, map, uploadResult, CM.Avater);
        }
    }

    /**
     * Upload callback. On success it reads Data.imageUrl, stores it on user, redraws the avatar
     * and caches the user. setResult(RESULT_OK) tells the calling screen the avatar changed. A
     * failed response leaves everything unchanged.
     */
    private DataHandler.UploadResult uploadResult = new DataHandler.UploadResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if(DataHandler.success(json)) {
                JsonObject asJsonObject = json.get(CM.Data).getAsJsonObject();
                user.setImageUrl(asJsonObject.get("imageUrl").getAsString());
                YUtils.setUserHead(SettingActivity.this, user, mBinding.userHead);
                App.getInstance(SettingActivity.this).cacheUser();
                setResult(RESULT_OK);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in initUI.
        unregisterReceiver(receiver);
    }

    /**
     * One listener serves both steps of the flow for both platforms. onComplete uses the code to
     * tell them apart.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int code, Map<String, String> map) {
            switch (share_media) {
                case WEIXIN:
                    if (code == 0) {
                        // Passing this same listener makes the platform-info result return to
                        // onComplete, where the code 2 branch reads the profile map.
                        umApi.getPlatformInfo(SettingActivity.this, SHARE_MEDIA.WEIXIN, this);
                    } else if(code == 2) {
                        Bundle bundle = new Bundle();
                        // WeChat sends unionid as openId, while QQ sends openid. Nickname and
                        // image come from the same keys on both platforms.
                        bundle.putString("openId", map.get("unionid"));
                        bundle.putString("nickName", map.get("screen_name"));
                        bundle.putString("imageUrl", map.get("profile_image_url"));
                        bundle.putString("method", "wx");
                        // Started under FINISH_SELF, so a successful bind also closes this screen
                        // through onActivityResult.
                        YUtils.startActivityForResult(SettingActivity.this, BindThirdPartyLoginActivity.class, bundle, FINISH_SELF);
                    }
                    break;
                case QQ:
                    if (code == 0) {
                        umApi.getPlatformInfo(SettingActivity.this, SHARE_MEDIA.QQ, this);
                    } else if(code == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("openId", map.get("openid"));
                        bundle.putString("nickName", map.get("screen_name"));
                        bundle.putString("imageUrl", map.get("profile_image_url"));
                        bundle.putString("method", "qq");
                        YUtils.startActivityForResult(SettingActivity.this, BindThirdPartyLoginActivity.class, bundle, FINISH_SELF);
                    }
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int code, Throwable throwable) {
            // Errors and cancellations only show a toast. The bind flags and user are left as they
            // were.
            ToastUtils.showShort(getApplicationContext(),"授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int code) {
            ToastUtils.showShort(getApplicationContext(),"取消授权");
        }
    };

    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebinds from App's current user on each broadcast. The user field used for uploads
            // and logout is not replaced.
            mBinding.setUser(App.getInstance(context).getCurrentUser());
        }
    }

    private void exitLogin() {
        // Logout request carrying the token and user id.
        Map<String, String> map = DataHandler.getNewParams("/user/logout");
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                // The local session is cleared only when the server returns CM.SUCCESS.
                if(json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    // commit writes the preference removal at once, before the App user is reset
                    // to an empty User.
                    getSharedPreferences(CM.Prefer, MODE_PRIVATE).edit().remove(CM.SAVE_USER).commit();
                    App.getInstance(SettingActivity.this).setUser(new User());
                    Intent it = new Intent(SettingActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK starts LoginActivity in a fresh task, which removes
                    // this screen and the rest of the back stack.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
                }
            }
        }, true);
    }

    @Override
    protected void onResume() {
        // Only calls super. The screen does not refresh anything when it resumes.
        super.onResume();
    }

}
