/*
 * initialized registers this object as the loader's callbacks. The CursorLoader then queries
 * external images sorted by DATE_ADDED descending. onLoadFinished groups the rows by bucket name,
 * keeping the order in which each album is first met, puts the all-photos album in front, and
 * passes the list and the image count to the MediaResultCallback.
 */
package com.pririlix.car.pickphoto.presenters;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.pririlix.car.pickphoto.loader.MediaResultCallback;
import com.pririlix.car.pickphoto.model.LocalMedia;
import com.pririlix.car.pickphoto.model.LocalMediaFolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the device's images from MediaStore, newest first, into albums. The first album holds
 * every image behind a camera tile, so there is always at least one.
 */
public class PhotoPresenterImpl implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * onLoadFinished reads these columns by index (0 id, 1 path, 2 album name), so their order
     * here must not change.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    private FragmentActivity activity;
    private MediaResultCallback callback;

    public PhotoPresenterImpl(FragmentActivity activity, MediaResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Starts the load under the given loader id; the albums arrive on the main thread.
     */
    public void initialized(int loaderId) {
        // initLoader reuses an existing loader with the same id and delivers its last cursor again
        // instead of starting a new query.
        activity.getSupportLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LocalMediaFolder all = new LocalMediaFolder("所有图片");
        // This entry, id -1 with an empty path, is the camera tile. It is the reason the count
        // passed on subtracts one.
        all.getMedias().add(new LocalMedia(-1, ""));
        // A LinkedHashMap keeps albums in the order they are first met. Rows arrive newest first,
        // so the album holding the newest image comes first.
        Map<String, LocalMediaFolder> albums = new LinkedHashMap<>();
        if (data != null) {
            // A loader can deliver a cursor that has already been read, so it is rewound to before
            // the first row so the loop sees every row.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                LocalMedia media = new LocalMedia(data.getLong(0), data.getString(1));
                String name = data.getString(2);
                LocalMediaFolder album = albums.get(name);
                if (album == null) {
                    album = new LocalMediaFolder(name);
                    albums.put(name, album);
                }
                album.getMedias().add(media);
                all.getMedias().add(media);
            }
        }
        List<LocalMediaFolder> folders = new ArrayList<>();
        folders.add(all);
        folders.addAll(albums.values());
        // For example, with 5 images the all-photos album holds 6 entries and the count passed is
        // 5. With no images, the count is 0 and only the camera tile remains.
        callback.onMediaResult(folders, all.getMedias().size() - 1);
    }

    /**
     * Every row has been copied into LocalMedia objects, so no reference to the cursor is held and
     * nothing needs releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
