/*
 * Walks the avatar path from SettingActivity into PickPhotoActivity and back. A photo is written
 * to disk and registered in images. The first option of the avatar dialog opens the picker, whose
 * grid shows all photos and then, after a choice in the album popup, that album alone. Tapping the
 * photo produces a crop intent. The picker's result is handed back to settings, which ends with a
 * non-empty image URL on the User.
 */
package com.pririlix.car.pickphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.pririlix.car.R;
import com.pririlix.car.SettingActivity;
import com.pririlix.car.bean.User;
import com.pririlix.car.usercenter.ProfileTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J44 a photo picked from an album and cropped, here the avatar chosen in the settings. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoActivityTest extends ProfileTestSupport {

    @Test
    public void aPhotoOfAnAlbumIsCroppedAndBecomesTheAvatar() throws Exception {
        User user = signedIn("13900000708");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/a.jpg");
        writePhoto(photo);
        // The row carries an id, the file's path and an album name; that single album is why the
        // popup below lists two entries.
        images.add(new Object[]{7, photo.getPath(), "相机"});
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_image);
        // choose(0) picks the first option of the dialog that the avatar click opened.
        choose(0);
        Intent intent = started(setting, PickPhotoActivity.class);
        PickPhotoActivity pick = Robolectric.buildActivity(PickPhotoActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) pick.findViewById(R.id.recycler);
        // all photos behind the camera tile, then the album of the photo alone
        waitFor(() -> grid.getChildCount() == 2);
        click(pick, R.id.bn_choose_photo);
        ListView albums = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, albums.getCount());
        // Position 1 is the photo's own album; position 0 is the all-photos view shown first.
        albums.performItemClick(null, 1, 1);
        // Within one album the camera tile is gone, leaving only the photo.
        waitFor(() -> grid.getChildCount() == 1);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_thumbview).performClick();
        // The crop intent must point at the original file and ask for an aspectX of 1 with a
        // circular crop.
        Intent crop = answerPhoto(pick, 929);
        assertEquals(Uri.fromFile(photo), crop.getData());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertTrue(crop.getBooleanExtra("circleCrop", false));
        assertTrue(pick.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are delivered to settings by hand.
        shadowOf(setting).receiveResult(intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The avatar change is complete once the user's image URL is set.
        waitFor(() -> user.getImageUrl() != null && !user.getImageUrl().isEmpty());
    }
}
