package com.pririlix.car.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.home.HomeActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** What the profile tests share: the photo chooser, the camera and crop apps' answers, a signed request. */
public abstract class ProfileTestSupport extends AppTestSupport {

    /** The images a test puts on the device: _id, _data (the file), bucket_display_name (the album). */
    public static final List<Object[]> images = new ArrayList<>();

    /**
     * The device's media provider, as far as the app reaches it: the images query, and the scan of
     * a camera output file (the system does that for apps that target SDK < 30), which here keeps
     * the file's own Uri.
     */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name"});
            for (Object[] row : images) cursor.addRow(row);
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device: its media provider, and the camera and storage permissions granted. */
    @Before
    public void device() {
        images.clear();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Signs in through the login screen, which then opens home; returns the signed-in user. */
    public static User signedIn(String mobile) {
        started(signIn(mobile), HomeActivity.class);
        return user();
    }

    /** Taps an entry of the "相册 / 拍照" chooser that was shown last. */
    public static void choose(int position) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview);
        list.performItemClick(null, position, position);
        waitFor(() -> true);
    }

    /**
     * Answers the camera (919) or crop (929) request the screen made, as the other app would: a
     * photo written where the request asked, then RESULT_OK. Returns the request.
     */
    public static Intent answerPhoto(Activity a, int requestCode) throws Exception {
        Intent request = request(a, requestCode);
        writePhoto(output(request));
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> true);
        return request;
    }

    /** The request for another app's answer that the screen made under that code. */
    public static Intent request(Activity a, int requestCode) {
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (req[0] = shadowOf(a).getNextStartedActivityForResult()) != null && req[0].requestCode == requestCode);
        return req[0].intent;
    }

    public static File output(Intent request) {
        return new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    public static void writePhoto(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }
}
