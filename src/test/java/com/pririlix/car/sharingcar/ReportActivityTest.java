package com.pririlix.car.sharingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.TextView;

import com.pririlix.car.R;
import com.pririlix.car.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** J22 report a problem of the reserved car with photos, then go on with it or give it up. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends RentalTestSupport {

    /** The camera app: answers the shot of the slot tapped, writing the photo file or not. */
    static void shoot(Activity a, int slot, boolean written) throws IOException {
        click(a, slot);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(919, camera.requestCode);
        if (written) {
            try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aReportNeedsAPhotoThenTheUserGoesOnOrGivesTheCarUp() throws IOException {
        // below R the platform hands the camera's file:// output to the media provider, which Robolectric lacks
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        PickCarActivity pick = reserve(SH001);
        click(pick, R.id.ic_camera);
        ReportActivity report = next(pick, ReportActivity.class);
        click(report, R.id.bn_upload);
        assertEquals("请补全照片信息", lastToast());

        // the camera is asked for once the user allows it
        click(report, R.id.car_front);
        assertEquals(12345, shadowOf(report).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        report.onRequestPermissionsResult(12345, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // a shot that wrote no photo fills no slot
        click(report, R.id.bn_upload);
        assertEquals("请补全照片信息", lastToast());

        shoot(report, R.id.car_left, true);
        type(report, R.id.edit_text, "左侧车门有划痕");
        assertEquals("还可以输入133个字", ((TextView) report.findViewById(R.id.tv_show)).getText().toString());
        click(report, R.id.bn_upload);
        // go on with the car: the order stays
        answer(R.id.positive);
        assertTrue(report.isFinishing());
        String id = user().getCarOrderId();
        assertEquals(0, post("/home/carOrderDetail", "orderId", id).getAsJsonObject("data").get("status").getAsInt());

        click(pick, R.id.ic_camera);
        report = next(pick, ReportActivity.class);
        shoot(report, R.id.car_back, true);
        click(report, R.id.bn_upload);
        answer(R.id.negative);
        started(report, HomeActivity.class);
        assertEquals("", user().getCarOrderId());
        assertEquals(30, user().getCarOrderStatus());
        assertEquals(30, post("/home/carOrderDetail", "orderId", id).getAsJsonObject("data").get("status").getAsInt());
    }
}
