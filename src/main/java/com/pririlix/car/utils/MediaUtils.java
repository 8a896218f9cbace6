package com.pririlix.car.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照和裁剪: the camera answers request code 919, the crop 929. Both write to a file of this app
 * and hand back its file:// Uri, so callers can check new File(uri.getPath()).exists().
 */
public class MediaUtils {

    public static Uri takePhoto(Activity activity) {
        Uri uri = Uri.fromFile(newImageFile(activity, "photo_"));
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(it, 919);
        return uri;
    }

    /**
     * Crops src with the extras aspectX, aspectY, outputX, outputY and circleCrop.
     */
    public static Uri cropPhoto(Uri src, Activity activity, Bundle extras) {
        Uri uri = Uri.fromFile(newImageFile(activity, "crop_"));
        Intent it = new Intent("com.android.camera.action.CROP");
        it.setDataAndType(src, "image/*");
        if (extras != null) {
            it.putExtras(extras);
        }
        it.putExtra("crop", "true");
        it.putExtra("scale", true);
        it.putExtra("return-data", false);
        it.putExtra("outputFormat", "JPEG");
        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(it, 929);
        return uri;
    }

    private static File newImageFile(Activity activity, String prefix) {
        // the camera and crop apps are handed plain file:// Uris
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }
}
