/*
 * Checks what the splash opens at launch: the guide on a first run or after a version change, and
 * login otherwise. The splash writes the "app_guided" flag as false when it sends the user to the
 * guide. The guide's enter button sets the flag to true and leads to login. A later launch reads
 * the flag and goes straight to login.
 */
package com.pririlix.car.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.pririlix.car.App;
import com.pririlix.car.AppTestSupport;
import com.pririlix.car.R;
import com.pririlix.car.login.LoginActivity;
import com.pririlix.car.utils.CM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 launch: splash, then the guide on a first run or a new version, else login. J2 the guide. */
@RunWith(RobolectricTestRunner.class)
public class SplashGuideTest extends AppTestSupport {

    /**
     * The same preference file the app writes, so the flag values checked below are the app's own.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);

    @Test
    public void firstRunShowsTheGuideWhoseEndLeadsToLoginAndTheNextLaunchSkipsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        GuideActivity guide = next(splash, GuideActivity.class);
        // the fix the splash waited for is the user's position
        assertEquals("上海市", App.getInstance(splash).getCurrentUser().getSelectCity());
        // Read with a default of true, so this passes only if the splash actually stored false.
        assertFalse(prefs.getBoolean("app_guided", true));

        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        // The enter button is used from the guide's last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        click(guide, R.id.bn_enter);
        started(guide, LoginActivity.class);
        // Read with a default of false, so this proves the guide stored true.
        assertTrue(prefs.getBoolean("app_guided", false));

        // A second splash with the flag true skips the guide.
        started(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void aNewVersionShowsTheGuideAgainAndWithoutLocationTheSplashStillEnds() {
        // A stored version code of 0 differs from the running one, so the guide shows again even
        // though it was finished before.
        prefs.edit().putInt("app_version_code", 0).putBoolean("app_guided", true).commit();
        // no location permission: the splash ends on its timeout
        started(Robolectric.buildActivity(SplashActivity.class).setup().get(), GuideActivity.class);
        // The splash cleared the flag again after the version change.
        assertFalse(prefs.getBoolean("app_guided", true));
    }
}
