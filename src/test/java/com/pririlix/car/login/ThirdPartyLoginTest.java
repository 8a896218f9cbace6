/*
 * Follows a QQ sign-in whose openId has no account yet. LoginActivity passes openId and method to
 * ThirdPartyLoginActivity, which binds a phone number through an SMS code, sets RESULT_OK and
 * opens home. The binding outlives setUser(new User()), so a later QQ sign-in reaches HomeActivity
 * directly with the same mobile.
 */
package com.pririlix.car.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pririlix.car.App;
import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * J5 log in with WeChat or QQ, J6 link a new WeChat/QQ account to a phone number. The identity
 * is the one the sign-in stand-in's settings give (wx-unionid-0001 / qq-openid-0001).
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends AppTestSupport {

    @Test
    public void anUnboundQqUserLinksAPhoneAndIsThenSignedInDirectly() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.qq_btn);
        Intent intent = started(login, ThirdPartyLoginActivity.class);
        assertEquals("qq-openid-0001", intent.getStringExtra("openId"));
        assertEquals("qq", intent.getStringExtra("method"));

        final ThirdPartyLoginActivity link = Robolectric.buildActivity(ThirdPartyLoginActivity.class, intent).setup().get();
        // The code button stays disabled until a phone number has been typed.
        assertFalse(link.findViewById(R.id.getCode_btn).isEnabled());
        type(link, R.id.phone_edit, "13900000011");
        assertTrue(link.findViewById(R.id.getCode_btn).isEnabled());
        // The code returned by requestCode fills the verify field, and that is what enables the
        // login button.
        type(link, R.id.verifyCode_edit, requestCode(link, "13900000011"));
        assertTrue(link.findViewById(R.id.login_btn).isEnabled());
        click(link, R.id.login_btn);
        started(link, HomeActivity.class);
        // The link screen reports RESULT_OK to its caller as well as starting home.
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
        assertEquals("13900000011", App.getInstance(link).getCurrentUser().getMobile());

        // signed out, QQ now signs the same account in without the link screen
        App.getInstance(link).setUser(new User());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This time the click leads to HomeActivity rather than the link screen, and the mobile
        // shows it is the bound account.
        click(again, R.id.qq_btn);
        started(again, HomeActivity.class);
        assertEquals("13900000011", App.getInstance(again).getCurrentUser().getMobile());
    }
}
