/*
 * Covers the profile screen reached from home, its account rows and the screens its menu opens. It
 * also covers the avatar flow: the chooser, the camera's answer, the crop's answer, and the
 * upload, checked byte for byte against the served image and the server's record.
 */
package com.pririlix.car.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.SettingActivity;
import com.pririlix.car.bean.User;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.login.LoginActivity;
import com.pririlix.car.sharingcar.RefuelDetailActivity;
import com.pririlix.car.widget.recycler.NormalItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** J36 the profile page from home and its menu; J37 a new avatar from the camera, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest extends ProfileTestSupport {

    @Test
    public void theProfileShowsTheAccountAndItsMenuOpensTheScreens() {
        LoginActivity login = signIn(VERIFIED_MOBILE);
        // the city the splash screen's location fix leaves
        App.getInstance(login).getCurrentUser().setCity("上海市");
        App.getInstance(login).getCurrentUser().setSelectCity("上海市");
        HomeActivity home = next(login, HomeActivity.class);
        // The centre tab of home opens the profile.
        click(home, R.id.tv_center);
        MeActivity me = next(home, MeActivity.class);
        assertEquals("已认证", ((TextView) me.findViewById(R.id.tv_verified)).getText().toString());
        // the balance the server holds now (other tests in this JVM pay trips from it)
        assertEquals(post("/user/findusermessage").getAsJsonObject("data")
                .getAsJsonObject("user").get("balance").getAsDouble() + "元", ((NormalItemView) me.findViewById(R.id.item0)).tvRight.getText().toString());
        assertEquals("加油记录", ((NormalItemView) me.findViewById(R.id.item7)).tvLeft.getText().toString());
        // Each tap is checked by the activity it starts, without building that screen.
        click(me, R.id.clickable0);
        started(me, MyWalletActivity.class);
        click(me, R.id.clickable7);
        started(me, RefuelDetailActivity.class);
        click(me, R.id.tv_setting);
        started(me, SettingActivity.class);
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedAndUploadedAsTheAvatar() throws Exception {
        User user = signedIn("13900000705");
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        click(me, R.id.user_head);
        // Position 1 is the chooser's camera entry.
        choose(1);
        // The camera's request (919) is answered first, which leads the screen to make the crop
        // request (929). The photo written for the crop is the file that should be uploaded.
        answerPhoto(me, 919);
        File cropped = output(answerPhoto(me, 929));
        // The upload sets the user's image URL asynchronously, so this polls until it is
        // non-empty.
        waitFor(() -> user.getImageUrl() != null && !user.getImageUrl().isEmpty());
        // The served bytes equal the cropped file, so it is the crop's output that is uploaded,
        // not the camera photo.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), new URL(user.getImageUrl()).openStream().readAllBytes());
        assertEquals(user.getImageUrl(), post(user, "/user/findusermessage").getAsJsonObject("data")
                .getAsJsonObject("user").get("imageUrl").getAsString());
    }
}
