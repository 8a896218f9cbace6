package com.pririlix.car.sharingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.pririlix.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** J52 re-taking the car's photos: a new shot takes its slot, a cancelled one leaves it; back hands them on. */
@RunWith(RobolectricTestRunner.class)
public class UpLoadCarActivityTest {

    /** Taps the slot and answers the camera, with a photo written or not. */
    private static Uri shoot(UpLoadCarActivity screen, int slot, boolean ok) throws Exception {
        screen.findViewById(slot).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (ok) {
            new FileOutputStream(new File(photo.getPath())).close();
        }
        shadowOf(screen).receiveResult(camera, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return photo;
    }

    @Test
    public void aNewShotTakesItsSlotAndBackHandsThePhotosOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // below R the platform turns the camera's file:// output into a MediaStore entry, a provider Robolectric lacks
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        UpLoadCarActivity screen = Robolectric.buildActivity(UpLoadCarActivity.class).setup().get();
        Uri left = shoot(screen, R.id.car_left, true);
        shoot(screen, R.id.car_front, false);
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        Parcelable[] uris = shadowOf(screen).getResultIntent().getParcelableArrayExtra("uris");
        assertNull(uris[0]);
        assertEquals(left, uris[1]);
    }
}
