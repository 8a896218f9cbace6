/*
 * Walks through the settings screen: the rows filled from the signed-in profile, changing the
 * nickname and the phone number, binding WeChat, and logging out. Each change is made on the child
 * screen the row opens and then checked in three places: the settings row, the toast, and the
 * profile the server returns. The logout test keeps a copy of the session from before logout so it
 * can show that the server now refuses that session.
 */
package com.pririlix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.pririlix.car.bean.User;
import com.pririlix.car.login.BindThirdPartyLoginActivity;
import com.pririlix.car.login.LoginActivity;
import com.pririlix.car.usercenter.ChangePhoneActivity;
import com.pririlix.car.usercenter.EditNameActivity;
import com.pririlix.car.usercenter.ProfileTestSupport;
import com.pririlix.car.utils.CM;
import com.pririlix.car.widget.recycler.NormalItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J38 settings and the nickname, J39 the phone number, J40 binding WeChat, J41 logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ProfileTestSupport {

    private static String row(Activity a, int id) {
        // Reads the right-hand text of a settings row, where the row's current value appears.
        return ((NormalItemView) a.findViewById(id)).tvRight.getText().toString();
    }

    @Test
    public void theSettingsShowTheProfileAndANewNicknameFollowsTheRule() {
        signedIn("13900000701");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("用户0701", row(setting, R.id.setting_name));
        assertEquals("13900000701", row(setting, R.id.setting_phone));
        assertEquals("未认证", row(setting, R.id.setting_aptitude));
        assertEquals("未绑定", row(setting, R.id.setting_WeChat));
        click(setting, R.id.setting_name);
        EditNameActivity edit = next(setting, EditNameActivity.class);
        // Each pair holds an input and the toast that refuses it: empty, one character, 17
        // characters, and a space with "!". "王五_2" is then accepted, so CJK characters, digits and
        // an underscore pass.
        String[][] refused = {{"", "昵称不能为空"}, {"王", "昵称长度不能小于2位"},
                {"abcdefghijklmnopq", "昵称长度不能大于16位"}, {"王 五!", "昵称带有非法字符"}};
        for (String[] r : refused) {
            type(edit, R.id.name_edit, r[0]);
            click(edit, R.id.save);
            assertEquals(r[1], lastToast());
        }
        type(edit, R.id.name_edit, "王五_2");
        click(edit, R.id.save);
        // Saving goes through the server, so the toast and the row are read only once the edit
        // screen has finished.
        waitFor(edit::isFinishing);
        assertEquals("修改昵称成功", lastToast());
        // The settings screen was not rebuilt, so the new name reaches its row while it stays
        // open.
        assertEquals("王五_2", row(setting, R.id.setting_name));
        assertEquals("王五_2", post("/user/findusermessage").getAsJsonObject("data")
                .getAsJsonObject("user").get("nickname").getAsString());
    }

    @Test
    public void aNewPhoneNumberConfirmedByItsCodeReplacesTheOldOne() {
        signedIn("13900000702");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_phone);
        ChangePhoneActivity change = next(setting, ChangePhoneActivity.class);
        // The first number is already registered and is refused; the second replaces the old one
        // and closes the screen.
        String[][] tries = {{VERIFIED_MOBILE, "该手机号已被注册"}, {"13900000712", "手机号已更换"}};
        for (String[] t : tries) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the code button's countdown
            type(change, R.id.phone_edit, t[0]);
            // The code typed is the one requestCode returns for the number just entered, so each
            // try is confirmed for its own number.
            type(change, R.id.verifyCode_edit, requestCode(change, t[0]));
            click(change, R.id.login_btn);
            // The toast is polled because the answer comes from the server after the click.
            waitFor(() -> t[1].equals(lastToast()));
        }
        // Only the successful try finishes the screen; the refused one leaves it open for the
        // second pass.
        assertTrue(change.isFinishing());
        assertEquals("13900000712", row(setting, R.id.setting_phone));
        assertEquals("13900000712", post("/user/findusermessage").getAsJsonObject("data")
                .getAsJsonObject("user").get("mobile").getAsString());
    }

    @Test
    public void weChatIsBoundToTheSignedInAccountAndTheSettingsClose() {
        signedIn("13900000703");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_WeChat);
        Intent intent = started(setting, BindThirdPartyLoginActivity.class);
        // The row hands the bind screen the WeChat id under the "openId" extra.
        assertEquals("wx-unionid-0001", intent.getStringExtra("openId"));
        // The bind screen is built from the intent settings started, so it receives that openId.
        BindThirdPartyLoginActivity bind = Robolectric.buildActivity(BindThirdPartyLoginActivity.class, intent).setup().get();
        type(bind, R.id.phone_edit, "13900000703");
        type(bind, R.id.verifyCode_edit, requestCode(bind, "13900000703"));
        click(bind, R.id.login_btn);
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", lastToast());
        assertEquals("已绑定", row(setting, R.id.setting_WeChat));
        // Only the WeChat row changes; QQ stays unbound.
        assertEquals("未绑定", row(setting, R.id.setting_QQ));
        assertEquals(1, post("/user/findusermessage").getAsJsonObject("data")
                .getAsJsonObject("user").get("wxbind").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The bind screen's result is handed back to settings by hand, and settings closes on
        // RESULT_OK.
        shadowOf(setting).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void loggingOutEndsTheSession() {
        // A Gson round trip makes a separate User, so what logout does to the live user cannot
        // reach this copy; it still carries the old session for the server call below.
        User before = new Gson().fromJson(new Gson().toJson(signedIn("13900000704")), User.class);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.exit_Login);
        // Logout asks for confirmation first; only the positive button ends the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Intent login = started(setting, LoginActivity.class);
        // The login screen must clear the task, so back cannot return to the signed-in screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(user().isLogIn());
        // The server answers 401 to the old session, so logout ended it on the server as well as
        // in the app.
        assertEquals(401, post(before, "/user/getcarstatus").get("code").getAsInt());
        // what the next start of the app reads holds no session either
        String saved = setting.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.SAVE_USER, "{}");
        assertFalse(new Gson().fromJson(saved, User.class).isLogIn());
    }
}
