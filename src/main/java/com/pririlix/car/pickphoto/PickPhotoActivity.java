/*
 * Shows device images in a three-column grid grouped by album, and returns the chosen image's Uri
 * to the caller. loadPhoto asks for read-storage permission if needed, then the presenter reports
 * folders through onMediaResult, which fills the album popup and shows the selected folder.
 * Choosing an album swaps the grid contents, and items with a negative id act as a camera tile. A
 * picked or captured photo is returned directly, or, when the launching action is
 * "customactioncrophoto", passed to MediaUtils.cropPhoto with the intent's extras; request 929
 * then returns cropPhotoUri. takePhotoUri and cropPhotoUri carry the pending Uris between those
 * launches and onActivityResult.
 */
package com.pririlix.car.pickphoto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pririlix.car.R;
import com.pririlix.car.pickphoto.loader.MediaResultCallback;
import com.pririlix.car.pickphoto.model.LocalMedia;
import com.pririlix.car.pickphoto.model.LocalMediaFolder;
import com.pririlix.car.pickphoto.presenters.PhotoPresenterImpl;
import com.pririlix.car.pickphoto.util.BitmapUtil;
import com.pririlix.car.pickphoto.util.PermissionUtil;
import com.pririlix.car.pickphoto.util.UriUtil;
import com.pririlix.car.pickphoto.widget.AlbumPopupWindow;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.MediaUtils;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.recycler.BaseViewHolder;
import com.pririlix.car.widget.recycler.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片界面
 */
public class PickPhotoActivity extends BaseActivity implements MediaResultCallback, View.OnClickListener {

    private RecyclerAdapter<LocalMedia> photoAdp;
    private PhotoPresenterImpl photoPresenter;
    /**
     * Used both as the grid span count and as the divisor for cell height, so the two stay in
     * step.
     */
    private final int COLUMNS = 3;
    private AlbumPopupWindow albumPopupWindow;
    private Uri takePhotoUri;
    private Uri cropPhotoUri;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_photo_act);
        setupAppbar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mIntent = getIntent();
        albumPopupWindow = new AlbumPopupWindow(this);
        photoAdp = new RecyclerAdapter<LocalMedia>(this, R.layout.list_pickphoto) {
            @Override
            protected void convert(BaseViewHolder helper, final LocalMedia item) {
                View wrapView = helper.getView(R.id.wrap);
                // Makes each cell square: with a 1080 px wide screen, height is 1080/3 = 360 px.
                wrapView.getLayoutParams().height = YUtils.getScreenWidth(mContext)/COLUMNS;
                ImageView photo = (ImageView) helper.getView(R.id.photo_thumbview);
                final Uri uri = UriUtil.generatorUri(item.getPath(), "file");
                // A negative id marks the camera tile, which shows an icon and label instead of
                // loading a thumbnail.
                if (item.getId() < 0) {
                    photo.setScaleType(ImageView.ScaleType.CENTER);
                    photo.setImageResource(R.drawable.ic_report_camera);
                    helper.setVisible(R.id.tv_take_photo, true);
                } else {
                    helper.setVisible(R.id.tv_take_photo, false);
                    photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(mContext).load(uri).error(R.drawable.default_image).into(photo);
                }
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //拍照
                        if (item.getId() < 0) {
                            // Without camera permission a request is made instead, and
                            // onRequestPermissionsResult launches the camera once every permission
                            // is granted.
                            if (PermissionUtil.checkCameraPermission(PickPhotoActivity.this))
                                takePhotoUri = MediaUtils.takePhoto(PickPhotoActivity.this);
                            else
                                PermissionUtil.requestPermission(PickPhotoActivity.this, PermissionUtil.cameraPermission);

                        } else if (BitmapUtil.checkImgCorrupted(item.getPath()))
                            //文件已损坏
                            ToastUtils.showShort(mContext, "文件已损坏");
                        else
                            pickPhoto(uri);
                    }
                });
            }
        };
        RecyclerView recyclerView = (RecyclerView) $(R.id.recycler);
        recyclerView.setAdapter(photoAdp);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        albumPopupWindow.setAnchorView($(R.id.anchor));
        albumPopupWindow.setOnItemClickListener(mAlbumItemClicker);
        loadPhoto();
        $(R.id.bn_choose_photo).setOnClickListener(this);
    }

    private AdapterView.OnItemClickListener mAlbumItemClicker = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The index is remembered so a later onMediaResult keeps showing the same album.
            albumPopupWindow.setSelectedIndex(position);
            LocalMediaFolder pickedFolder = albumPopupWindow.getItem(position);
            setNewListPhoto(pickedFolder.getMedias());
            albumPopupWindow.dismiss();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil.REQUEST_CODE answers the camera request from the grid. Request code 1
        // matches the storage request made in loadPhoto, and loading starts when it returns.
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            if (PermissionUtil.totallyGranted(grantResults))
                takePhotoUri = MediaUtils.takePhoto(this);
            else
                ToastUtils.showShort(this, getString(R.string.no_permission_camera));
        } else if (requestCode == 1) {
            photoPresenter.initialized(4);
        }
    }

    private void loadPhoto() {
        // Created before the permission check so it already exists when onRequestPermissionsResult
        // calls it.
        photoPresenter = new PhotoPresenterImpl(this, this);
        // 若没有读取图片权限
        if (!PermissionUtil.checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    1);
        } else {
            // 若已有权限
            photoPresenter.initialized(4);
        }
    }

    private void setNewListPhoto(List<LocalMedia> data) {
        // Copies into a new list so the adapter does not share the folder's own media list.
        List<LocalMedia> photos = new ArrayList<>();
        photos.addAll(data);
        photoAdp.setNewData(photos);
    }

    @Override
    public void onMediaResult(List<LocalMediaFolder> directoryList, int currentNum) {
        // 初始化相册列表
        albumPopupWindow.addData(directoryList);
        int pos = albumPopupWindow.getSelectedIndex();
        // Falls back to the first album when the remembered index no longer fits. For example,
        // index 5 with only 3 folders resets to 0.
        if (pos >= directoryList.size()) {
            pos = 0;
            albumPopupWindow.setSelectedIndex(pos);
        }
        LocalMediaFolder selected = directoryList.get(pos);
        setNewListPhoto(selected.getMedias());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bn_choose_photo) {
            albumPopupWindow.show();
        }
    }

    private void setMyResultOK(Uri data) {
        Intent it = new Intent();
        // With a null Uri the caller still gets RESULT_OK, but with no data set.
        if (data != null)
            it.setData(data);
        setResult(RESULT_OK, it);
        finish();
    }

    private void pickPhoto(Uri uri) {
        if ("customactioncrophoto".equals(mIntent.getAction())) {
            // In crop mode the result is not returned here; it arrives later under request 929
            // with this Uri.
            cropPhotoUri = MediaUtils.cropPhoto(uri, this, mIntent.getExtras());
        } else {
            setMyResultOK(uri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored, leaving the picker open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 919:
                    // Uses the Uri stored when the camera was launched; nothing happens if none
                    // was stored.
                    if (takePhotoUri != null) {
                        if ("customactioncrophoto".equals(mIntent.getAction())) {
                            cropPhotoUri = MediaUtils.cropPhoto(takePhotoUri, this, mIntent.getExtras());
                        } else {
                            setMyResultOK(takePhotoUri);
                        }
                    }
                    break;
                case 929:
                    setMyResultOK(cropPhotoUri);
                    break;
                default:
                    break;
            }
        }
    }
}
