/*
 * Checks the qualification screen: the status labels, their text and colour, and the ID and
 * driving-licence photo upload. The screen loads statuses from the server and then follows the
 * signed-in User object, so the tests change that object and read the labels. The upload test
 * supplies the two licence photos through picker results fed back to the upload screen. The upload
 * is refused until both photos are there, and afterwards the licence is under review locally and
 * on the server.
 */
package com.pririlix.car.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.pickphoto.PickPhotoActivity;
import com.pririlix.car.usercenter.DepositActivity;
import com.pririlix.car.usercenter.ProfileTestSupport;
import com.pririlix.car.utils.CM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J42 the qualification status and the labels of each status; J43 the ID or licence photos uploaded for review. */
@RunWith(RobolectricTestRunner.class)
public class CarAuthActivityTest extends ProfileTestSupport {

    private static void assertLabel(TextView label, String text, int color) {
        // Colours are compared as resolved ints, so the label must use exactly the colour resource
        // named.
        assertEquals(text, label.getText().toString());
        assertEquals(ContextCompat.getColor(label.getContext(), color), label.getCurrentTextColor());
    }

    @Test
    public void theStatusesComeFromTheServerAndEachShowsItsLabel() {
        User user = signedIn("13900000706");
        user.setLicenseStatus(CM.AUTHED); // a stale copy: the screen asks the server
        CarAuthActivity auth = Robolectric.buildActivity(CarAuthActivity.class).setup().get();
        TextView id = (TextView) auth.findViewById(R.id.tv_auth1), deposit = (TextView) auth.findViewById(R.id.tv_auth2);
        TextView licence = (TextView) ((ViewGroup) auth.findViewById(R.id.item1)).getChildAt(1);
        // The label shows "未上传" only after the server's status has replaced the stale AUTHED set
        // above.
        waitFor(() -> licence.getText().toString().equals("未上传"));
        assertLabel(id, "未上传", R.color.red);
        assertLabel(deposit, "未交纳", R.color.red);
        // Parallel arrays: failed shows "审核未过" in red, reviewing shows "审核中" in green, and passed
        // shows "已认证" in green.
        int[] idStatus = {CM.AUTH_FAILED, CM.AUTHING, CM.AUTHED}, idColour = {R.color.red, R.color.green_common, R.color.green_common};
        String[] idText = {"审核未过", "审核中", "已认证"};
        for (int i = 0; i < 3; i++) {
            user.setIdStatus(idStatus[i]);
            // Nothing is called on the screen between the setter and the check, so the label has
            // to follow the same User object the test edits.
            waitFor(() -> true);
            assertLabel(id, idText[i], idColour[i]);
        }
        // Deposit status i (0, 1, 2) maps to 未交纳 red, 已交纳 green, 退款中 red.
        int[] depositColour = {R.color.red, R.color.green_common, R.color.red};
        String[] depositText = {"未交纳", "已交纳", "退款中"};
        for (int i = 0; i < 3; i++) {
            user.setCarDepositStatus(i);
            waitFor(() -> true);
            assertLabel(deposit, depositText[i], depositColour[i]);
        }
        // a row opens its upload or payment only while there is nothing under review or passed
        user.setIdStatus(CM.AUTHING);
        click(auth, R.id.item0);
        assertEquals("正在审核中", lastToast());
        user.setIdStatus(CM.AUTH_FAILED);
        click(auth, R.id.item0);
        // After a failed review the ID row opens the upload again, marked as the ID with isID
        // true.
        assertTrue(started(auth, UploadPapersActivity.class).getBooleanExtra("isID", false));
        user.setCarDepositStatus(0);
        click(auth, R.id.item2);
        started(auth, DepositActivity.class);
    }

    @Test
    public void theLicencePhotosAreUploadedOnlyBothTogetherAndThenUnderReview() throws Exception {
        User user = signedIn("13900000707");
        CarAuthActivity auth = Robolectric.buildActivity(CarAuthActivity.class).setup().get();
        TextView licence = (TextView) ((ViewGroup) auth.findViewById(R.id.item1)).getChildAt(1);
        click(auth, R.id.item1);
        UploadPapersActivity upload = next(auth, UploadPapersActivity.class);
        // An upload with neither photo is refused with "请补全身份信息".
        click(upload, R.id.bn_upload);
        assertEquals("请补全身份信息", lastToast());
        click(upload, R.id.card_front);
        choose(0);
        Intent pick = started(upload, PickPhotoActivity.class);
        File front = new File(upload.getFilesDir(), "front.jpg");
        writePhoto(front);
        // The front photo comes back as a file URI in a RESULT_OK answer to the picker request.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(front)));
        click(upload, R.id.card_back);
        choose(1);
        // A cancelled answer to request 919 leaves the back photo empty, so the next upload is
        // still refused.
        shadowOf(upload).receiveResult(request(upload, 919), Activity.RESULT_CANCELED, null);
        click(upload, R.id.bn_upload);
        assertEquals("请补全身份信息", lastToast());
        click(upload, R.id.card_back);
        choose(1);
        answerPhoto(upload, 919);
        click(upload, R.id.bn_upload);
        waitFor(upload::isFinishing);
        assertEquals("上传成功", lastToast());
        // After the upload the local user, the row's label and the server all report the licence
        // as under review.
        assertEquals(CM.AUTHING, user.getLicenseStatus());
        assertEquals("审核中", licence.getText().toString());
        assertEquals(CM.AUTHING, post(user, "/user/getcarstatus").getAsJsonObject("data").get("licenseStatus").getAsInt());
        click(auth, R.id.item1);
        // A second tap on the licence row is refused while the review is running.
        assertEquals("正在审核中", lastToast());
    }
}
