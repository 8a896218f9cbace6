/*
 * Checks the home screen: rotating banners, the settings it stores, the update prompt, picking a
 * city before opening the map, and sharing the invitation. Several tests wait for server answers
 * through waitFor, as the screen loads them in the background. pickCity and waitForBanners are
 * also called from the map tests, which need a city picked before the map opens. Dialogs are found
 * in the fragment manager under the tag "".
 */
package com.pririlix.car.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.pririlix.car.App;
import com.pririlix.car.AppTestSupport;
import com.pririlix.car.MainActivity;
import com.pririlix.car.R;
import com.pririlix.car.ui.ConfirmDialog;
import com.pririlix.car.ui.MessageDialog;
import com.pririlix.car.ui.ShareDialog;
import com.pririlix.car.utils.CM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Records;

/** J9 banners, settings and the update prompt, J10 pick a city, J11 invite friends. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestSupport {

    /** Picks the city in the picker that the city row opens, and hands its answer back. */
    static void pickCity(HomeActivity home, String city) {
        // Tapping the city row only starts the picker; the picker is then built from that intent
        // and its result is handed back by hand.
        click(home, R.id.ll_city);
        Intent pick = started(home, SelectCityActivity.class);
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        // The city must be one of R.array.home_cities, because its position in that array is the
        // list row clicked.
        int i = Arrays.asList(picker.getResources().getStringArray(R.array.home_cities)).indexOf(city);
        shadowOf((ListView) picker.findViewById(R.id.city_list)).performItemClick(i);
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * The banner pager gets its adapter only once the banners have arrived, so a non-null adapter
     * marks that point.
     */
    static void waitForBanners(final HomeActivity home) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) home.findViewById(R.id.vp)).getAdapter() != null;
            }
        });
    }

    @Test
    public void bannersRotateAndTheSystemSettingsAreKept() {
        final HomeActivity home = next(signIn(VERIFIED_MOBILE), HomeActivity.class);
        waitForBanners(home);
        final ViewPager vp = (ViewPager) home.findViewById(R.id.vp);
        assertEquals(4, vp.getAdapter().getCount());
        // The label counts pages from 1, out of the number of banners.
        assertEquals("1/4", ((TextView) home.findViewById(R.id.title1)).getText().toString());
        // Nothing in the test moves the pager, so reaching page 1 shows the automatic rotation.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vp.getCurrentItem() == 1;
            }
        });
        assertEquals("2/4", ((TextView) home.findViewById(R.id.title1)).getText().toString());
        SharedPreferences sp = home.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
        // The invite link and the service number come from the server's settings and are kept in
        // the app's preferences.
        assertTrue(sp.getString(CM.SettingInvite, "").endsWith("/pages/invite.html"));
        assertEquals("4008000000", sp.getString(CM.ServiceNumber, ""));
    }

    @Test
    public void bannersAnsweringAfterTheFirstTurnStillRotateAndAFifthHasItsLabel() throws Exception {
        List<String> five = new ArrayList<>();
        // five is filled after it is handed over: the four returned banners plus the first one
        // again, five entries in all.
        List<String> seed = Records.banners(server, five);
        five.addAll(seed);
        five.add(seed.get(0));
        try {
            signIn(VERIFIED_MOBILE);
            final HomeActivity[] home = new HomeActivity[1];
            // the banners answer after the rotation's first turn
            Records.slowAnswers(server, new Runnable() {
                @Override
                public void run() {
                    home[0] = Robolectric.buildActivity(HomeActivity.class).setup().get();
                }
            }, 3500);
            // The banners are polled, as they arrive only after the rotation's first turn.
            waitForBanners(home[0]);
            final ViewPager vp = (ViewPager) home[0].findViewById(R.id.vp);
            assertEquals("1/5", ((TextView) home[0].findViewById(R.id.title1)).getText().toString());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return vp.getCurrentItem() == 1;
                }
            });
            // Jumping to the last page must show "5/5", so a label exists for the fifth banner.
            vp.setCurrentItem(4);
            assertEquals("5/5", ((TextView) home[0].findViewById(R.id.title1)).getText().toString());
        } finally {
            // The original banners go back in the finally block, so a failed assertion does not
            // leave five banners for later tests.
            Records.banners(server, seed);
        }
    }

    @Test
    public void onlyAnOlderAppIsPromptedToUpdate() {
        signIn(VERIFIED_MOBILE);
        HomeActivity same = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForBanners(same);
        // Extra looper time gives a late prompt the chance to appear before its absence is
        // checked.
        settle();
        assertNull(same.getSupportFragmentManager().findFragmentByTag(""));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        final HomeActivity older = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return older.getSupportFragmentManager().findFragmentByTag("") instanceof ConfirmDialog;
            }
        });
        ConfirmDialog dialog = (ConfirmDialog) older.getSupportFragmentManager().findFragmentByTag("");
        assertEquals("发现新版本1.0", ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());
        assertEquals("以后再说", ((TextView) dialog.getDialog().findViewById(R.id.negative)).getText().toString());
    }

    @Test
    public void aPickedCityIsShownAndTakenToTheMap() {
        HomeActivity home = next(signIn(VERIFIED_MOBILE), HomeActivity.class);
        // no city yet: the map asks for one first
        click(home, R.id.iv_go);
        // Going to the map without a city shows a message dialog instead of the map.
        Fragment ask = home.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(ask instanceof MessageDialog);
        // The dialog's button leads to the city picker.
        ask.getView().findViewById(R.id.dialog_sure).performClick();
        started(home, SelectCityActivity.class);

        pickCity(home, "北京市");
        assertEquals("北京市", ((TextView) home.findViewById(R.id.tv_selectcity)).getText().toString());
        click(home, R.id.iv_go);
        started(home, MainActivity.class);
        // The picked city is stored on the current user as well as shown on the home screen.
        assertEquals("北京市", App.getInstance(home).getCurrentUser().getSelectCity());
    }

    @Test
    public void theAskForACityStillSaysSoOnceTheScreenIsTurned() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                started(signIn(VERIFIED_MOBILE), HomeActivity.class)).setup();
        click(home.get(), R.id.tv_center);
        // The screen is rebuilt as after a rotation; the dialog must come back with its message.
        home.recreate();
        Fragment ask = home.get().getSupportFragmentManager().findFragmentByTag("");
        assertEquals("您还没有选择城市，请先去选择城市",
                ((TextView) ask.getView().findViewById(R.id.dialog_msg)).getText().toString());
    }

    @Test
    public void inviteHandsTheInvitationLinkToTheShareSheet() {
        HomeActivity home = next(signIn(VERIFIED_MOBILE), HomeActivity.class);
        click(home, R.id.tv_invite);
        ShareDialog share = null;
        // The share sheet is found by type among all fragments; if several match, the last one is
        // used.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareDialog) share = (ShareDialog) f;
        }
        share.getView().findViewById(R.id.share_send).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent as its EXTRA_INTENT, and that intent's text ends
        // with the invitation path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/pages/invite.html"));
    }
}
