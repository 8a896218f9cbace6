/*
 * Drives LoginActivity under Robolectric by typing into its fields and clicking its buttons, then
 * checks toasts, the activity it started and the User held by App. The signed-in User persists
 * across activities within a test, so a LoginActivity built later sees the sign-in of an earlier
 * one. The spent-code test resets this with setUser(new User()). Results are polled with waitFor
 * or given time with settle, rather than read straight after a click.
 */
package com.pririlix.car.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.pririlix.car.App;
import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.ui.WebActivity;
import com.pririlix.car.utils.CM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J3 request an SMS code, J4 log in with it, J7 the agreement page; the rules of the code and of isLogIn. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void aBadNumberGetsNoCodeAndAGoodOneStartsTheCountdown() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A seven-digit number is refused before any request, so a toast appears and
        // server.lastSmsCode holds nothing for it.
        type(login, R.id.phone_edit, "1380000");
        click(login, R.id.getCode_btn);
        assertEquals("请输入正确的手机号", lastToast());
        assertNull(server.lastSmsCode("1380000"));

        type(login, R.id.phone_edit, "13900000001");
        // The code that requestCode returns is not needed here; the disabled button afterwards
        // shows that the countdown has begun.
        requestCode(login, "13900000001");
        assertFalse(login.findViewById(R.id.getCode_btn).isEnabled());
    }

    @Test
    public void theCodeSignsInOnceAndASignedInUserGoesStraightHome() {
        LoginActivity login = signIn("13900000002");
        started(login, HomeActivity.class);
        User user = App.getInstance(login).getCurrentUser();
        assertEquals("13900000002", user.getMobile());
        assertTrue(user.isLogIn());

        // With a user already signed in, a fresh LoginActivity finishes at once and goes to
        // HomeActivity.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        started(again, HomeActivity.class);
    }

    @Test
    public void aWrongOrSpentCodeIsRefused() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_edit, "13900000003");
        String code = requestCode(login, "13900000003");
        // Types a six-digit value that cannot equal the real code: if the code happens to be
        // 000000, 111111 is typed instead.
        type(login, R.id.verifyCode_edit, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.login_btn);
        // settle lets the refused login run its course; waiting for a condition would never end,
        // since isLogIn stays false.
        settle();
        assertFalse(App.getInstance(login).getCurrentUser().isLogIn());

        type(login, R.id.verifyCode_edit, code);
        click(login, R.id.login_btn);
        // The correct code signs in, and the test polls until isLogIn turns true.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.getInstance(login).getCurrentUser().isLogIn();
            }
        });
        // signed out again, the same code no longer works
        App.getInstance(login).setUser(new User());
        assertFalse(App.getInstance(login).getCurrentUser().isLogIn());
        // The second screen skips requestCode, so the only code offered for 13900000003 is the one
        // already used.
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(second, R.id.phone_edit, "13900000003");
        type(second, R.id.verifyCode_edit, code);
        click(second, R.id.login_btn);
        settle();
        assertFalse(App.getInstance(login).getCurrentUser().isLogIn());
    }

    @Test
    public void theAgreementOpensInTheWebScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
        // the system options the login screen asked for have arrived
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.contains(CM.UserPolicy);
            }
        });
        // The options are awaited first so that a URL is stored under CM.UserPolicy to compare
        // against the page the web screen loads.
        click(login, R.id.protocol);
        Intent intent = started(login, WebActivity.class);
        assertEquals("用户注册协议", intent.getStringExtra(CM.TITLE));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The web view loads exactly the URL stored under CM.UserPolicy.
        assertEquals(prefs.getString(CM.UserPolicy, null), shadowOf(view).getLastLoadedUrl());
    }
}
