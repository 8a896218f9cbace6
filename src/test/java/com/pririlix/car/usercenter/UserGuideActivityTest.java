/*
 * Checks under Robolectric that the user guide rows, the insurance screen and the help screen open
 * the right pages. LoginActivity is set up first, and the test waits until the CM.Prefer
 * preferences hold CM.insuranceurl. Every expected URL is then read back from those same
 * preferences, not fixed in the test, so the checks hold whatever addresses were stored. Each
 * guide row is clicked in turn, and the WebActivity intent it starts must carry the matching title
 * and URL.
 */
package com.pririlix.car.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Button;

import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;
import com.pririlix.car.login.LoginActivity;
import com.pririlix.car.sharingcar.HelpingActivity;
import com.pririlix.car.ui.WebActivity;
import com.pririlix.car.utils.CM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J50 the guide's pages, the insurance page and the help page, at the addresses the system options give. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest extends AppTestSupport {

    @Test
    public void eachPageOpensAtItsSettingsAddress() {
        // The test only reads this file; it is the source of every expected address below.
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Only insuranceurl is awaited, yet the loop reads all four keys afterwards; a key still
        // absent would make getString give null, and the URL check would then expect null.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.contains(CM.insuranceurl);
            }
        });
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        // rows, keys and titles are parallel arrays; for example, i = 1 pairs item2 with
        // insuranceurl and the title 不计免赔服务描述.
        int[] rows = {R.id.item1, R.id.item2, R.id.item6, R.id.item7};
        String[] keys = {CM.USERGUIDE, CM.insuranceurl, CM.UserPolicy, CM.Recharge_Protocol};
        String[] titles = {"用车说明", "不计免赔服务描述", "用户注册协议", "充值协议"};
        for (int i = 0; i < rows.length; i++) {
            click(guide, rows[i]);
            // Each row must start a WebActivity, whose title and URL travel as the CM.TITLE and
            // CM.URL extras.
            Intent page = started(guide, WebActivity.class);
            assertEquals(titles[i], page.getStringExtra(CM.TITLE));
            assertEquals(prefs.getString(keys[i], null), page.getStringExtra(CM.URL));
        }

        // The insurance screen shows the page in its own WebView, so its URL is read from the
        // shadow's last loaded address.
        InsuranceActivity insurance = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
        WebView view = (WebView) insurance.findViewById(R.id.webview);
        assertEquals(prefs.getString(CM.insuranceurl, null), shadowOf(view).getLastLoadedUrl());

        HelpingActivity help = Robolectric.buildActivity(HelpingActivity.class).setup().get();
        assertEquals("联系客服：4008000000", ((Button) help.findViewById(R.id.service)).getText().toString());
        click(help, R.id.service);
        Intent dial = shadowOf(help).getNextStartedActivity();
        // ACTION_DIAL only opens the dialler with the number filled in; it does not place the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008000000", dial.getDataString());
    }
}
