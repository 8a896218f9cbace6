/*
 * Checks the map screen: stations near the fix or in the picked city, a station's car sheet, and
 * the checks that quick rent and scan to rent make. The helpers sign in, pick a city on the home
 * screen and open the map. Other helpers read the station markers from the map through reflection
 * and read the sheet's state from its layout behaviour. Permission answers are fed back as results
 * to the system request, because no real dialog runs.
 */
package com.pririlix.car.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.pririlix.car.App;
import com.pririlix.car.AppTestSupport;
import com.pririlix.car.MainActivity;
import com.pririlix.car.R;
import com.pririlix.car.auth.CarAuthActivity;
import com.pririlix.car.bean.CarStation;
import com.pririlix.car.bean.OrderDetail;
import com.pririlix.car.bean.User;
import com.pririlix.car.ui.ConfirmDialog;
import com.pririlix.car.usercenter.DepositActivity;
import com.pririlix.car.usercenter.RechargeActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.PermissionUtil;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Records;

/**
 * J14 locate me and the stations near the fix, J15 a station's walking route and car sheet, J16
 * quick rent and scan to rent behind the qualification, deposit and balance checks.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest extends AppTestSupport {

    /**
     * The extra under which the system's permission request carries the permission names.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** Signs in, picks the city on the home screen and opens the map; the phone lets it locate. */
    static MainActivity openMap(String mobile, String city) {
        // The permissions are granted before the map opens, so the map can get a fix at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.locationPermission);
        return openMapUnlocated(mobile, city);
    }

    /**
     * Without a grant, the map has to ask for location itself.
     */
    static MainActivity openMapUnlocated(String mobile, String city) {
        HomeActivity home = next(signIn(mobile), HomeActivity.class);
        HomeActivityTest.pickCity(home, city);
        click(home, R.id.iv_go);
        return next(home, MainActivity.class);
    }

    /** The stations on the map, in the order they came, each with the car count it shows. */
    @SuppressWarnings("unchecked")
    static Map<String, String> stations(MainActivity main) throws Exception {
        // AMap keeps its markers in a private field, so they are read through reflection.
        Field f = AMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        Map<String, String> shown = new LinkedHashMap<>();
        for (Marker m : (List<Marker>) f.get(((MapView) main.findViewById(R.id.map_view)).getMap())) {
            // Only markers that carry a CarStation count; the snippet is the car count. The
            // LinkedHashMap keeps the marker order, and a repeated name keeps its last snippet.
            if (m.getObject() instanceof CarStation) shown.put(((CarStation) m.getObject()).getSiteName(), m.getSnippet());
        }
        return shown;
    }

    static void waitForStations(final MainActivity main, final String one) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stations(main).containsKey(one);
            }
        });
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static ConfirmDialog prompt(MainActivity main) {
        // The rent prompt belongs to the map fragment in map_frame, so it is found through that
        // fragment's child manager, not the activity's.
        return (ConfirmDialog) main.getSupportFragmentManager().findFragmentById(R.id.map_frame)
                .getChildFragmentManager().findFragmentByTag("");
    }

    static int sheetState(MainActivity main) {
        // The sheet's state is read from the ExpandableBehavior in car_info_frame's layout params.
        return ((ExpandableBehavior) ((CoordinatorLayout.LayoutParams) main.findViewById(R.id.car_info_frame)
                .getLayoutParams()).getBehavior()).getState();
    }

    static void waitForSheet(final MainActivity main, final String siteName) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the sheet names the station and has finished expanding.
                return text(main, R.id.car_location).equals(siteName) && sheetState(main) == ExpandableBehavior.STATE_EXPANDED;
            }
        });
    }

    @Test
    public void anotherCityShowsItsStationsAndLocateReturnsToTheFix() throws Exception {
        MainActivity main = openMap(VERIFIED_MOBILE, "北京市");
        waitForStations(main, "王府井站");
        // Beijing has a single station.
        assertEquals("[王府井站]", stations(main).keySet().toString());

        // Locate brings the map back to the fix in Shanghai, with its five stations in the order
        // the markers came.
        click(main, R.id.bn_locate);
        waitForStations(main, "人民广场站");
        assertEquals("[人民广场站, 新天地站, 南京东路站, 外滩站, 静安寺站]", stations(main).keySet().toString());
        // the deposit and insurance prices of the city where the phone is
        assertEquals(1500f, main.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getFloat(CM.DepositAmount, 0), 0);
    }

    @Test
    public void locateBeforeAnyFixWaitsAndWithAKnownPositionGoesThere() throws Exception {
        // location allowed in the phone's settings while the map still asks: no fix and no position yet
        MainActivity main = openMapUnlocated(VERIFIED_MOBILE, "上海市");
        // Granted only after the map opened, so the map still treats location as not allowed when
        // locate is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.locationPermission);
        // Tapping locate with no fix and no known position must not fail; nothing is expected to
        // load.
        click(main, R.id.bn_locate);

        // the position an earlier visit cached, and again no fix yet when locate is tapped
        User user = App.getInstance(main).getCurrentUser();
        user.setCity("上海市");
        user.setLatitude("31.2317");
        user.setLongitude("121.4752");
        // Denied while the second screen is built, so it starts without a fix; granted again
        // before the tap, so locate can act on the cached position.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionUtil.locationPermission);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.locationPermission);
        click(again, R.id.bn_locate);
        waitForStations(again, "人民广场站");
    }

    @Test
    public void tappingAStationFillsTheSheetWithItsCarsAndBackClosesIt() throws Exception {
        MainActivity main = openMap(VERIFIED_MOBILE, "上海市");
        waitForStations(main, "人民广场站");
        ((MapView) main.findViewById(R.id.map_view)).getMap().tapMarker(new LatLng(31.2317, 121.4752));
        waitForSheet(main, "人民广场站");
        assertEquals("0.2公里 | 上海市黄浦区人民大道200号", text(main, R.id.car_distance));
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // The sheet's pager holds one page per car, as many as the marker's snippet shows.
        assertEquals(stations(main).get("人民广场站"), "" + pager.getAdapter().getCount());
        // Quick rent is disabled while the sheet is open.
        assertFalse(main.findViewById(R.id.bn_go).isEnabled());

        // Back collapses the sheet instead of closing the screen.
        main.onBackPressed();
        settle();
        assertEquals(ExpandableBehavior.STATE_COLLAPSED, sheetState(main));
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.bn_go).isEnabled());
    }

    @Test
    public void aCarStillShownWhileAnotherStationLoadsIsOrderedAtItsOwnStationAndLeavingFirstIsFine() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.locationPermission);
        HomeActivity home = next(signIn(VERIFIED_MOBILE), HomeActivity.class);
        HomeActivityTest.pickCity(home, "上海市");
        click(home, R.id.iv_go);
        final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, started(home, MainActivity.class)).setup();
        MainActivity main = screen.get();
        waitForStations(main, "人民广场站");
        final AMap map = ((MapView) main.findViewById(R.id.map_view)).getMap();
        map.tapMarker(new LatLng(31.2317, 121.4752));
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        Records.slowAnswers(server, new Runnable() {
            @Override
            public void run() {
                // The tap on the second station and the order on the page still showing below
                // happen in the same block passed to slowAnswers, before the second station's cars
                // come back.
                map.tapMarker(new LatLng(31.2198, 121.4749)); // 新天地站, its cars not here yet
                pager.getChildAt(0).findViewById(R.id.order_car).performClick();
            }
        }, 0);
        // The order is placed at the station whose car was tapped, not at the station now loading.
        OrderDetail detail = App.getInstance(main).getOrderDetail();
        assertEquals("沪A10001", detail.getCarNo());
        assertEquals("人民广场站", detail.getPickSiteName());
        assertEquals("上海市黄浦区人民大道200号", detail.getSiteAddress());

        // the map is left before a station's cars arrive
        Records.slowAnswers(server, new Runnable() {
            @Override
            public void run() {
                map.tapMarker(new LatLng(31.2317, 121.4752));
                // The screen is destroyed while a station's cars are still on their way; settle
                // then lets the late answer arrive.
                screen.pause().stop().destroy();
            }
        }, 0);
        settle();
    }

    /** The user's answer in the system's permission dialog that the screen opened. */
    static void answerPermissions(MainActivity main, int answer) {
        Intent ask = shadowOf(main).getNextStartedActivity();
        // Other started activities are skipped until the system's permission request turns up.
        while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(ask.getAction())) {
            ask = shadowOf(main).getNextStartedActivity();
        }
        String[] names = ask.getStringArrayExtra(PERMISSION_NAMES);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // On a grant the permissions are granted for real first, so checks the screen makes
            // while handling the result agree with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The result holds the same answer twice, one entry for each of two requested permissions.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer, answer}));
    }

    @Test
    public void aLocationRefusedAtFirstIsAskedForAgainByQuickRent() {
        MainActivity main = openMapUnlocated(VERIFIED_MOBILE, "上海市");
        // The first refusal only shows a toast; the map keeps running without a fix.
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        assertEquals("定位权限未打开", lastToast());
        // Quick rent asks for location again, and granting it loads the stations.
        click(main, R.id.bn_go);
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        waitForStations(main, "人民广场站");
    }

    @Test
    public void quickRentAsksForTheQualificationThenTheDepositThenACredit() {
        // This account has no qualification, so quick rent prompts for it first.
        MainActivity main = openMap("13904000002", "上海市");
        waitForStations(main, "人民广场站");
        click(main, R.id.bn_go);
        assertEquals("去认证", ((TextView) prompt(main).getDialog().findViewById(R.id.positive)).getText().toString());
        prompt(main).getDialog().findViewById(R.id.positive).performClick();
        started(main, CarAuthActivity.class);

        User user = App.getInstance(main).getCurrentUser();
        // Status 1 for ID and licence passes the first check, so the next prompt is for the
        // deposit.
        user.setIdStatus(1);
        user.setLicenseStatus(1);
        // The scan button runs the same checks in the same order as quick rent.
        click(main, R.id.bn_go1);
        prompt(main).getDialog().findViewById(R.id.positive).performClick();
        started(main, DepositActivity.class);

        user.setCarDepositStatus(1);
        // A paid deposit with a negative balance leads to recharging.
        user.setBalance(-1);
        click(main, R.id.bn_go);
        prompt(main).getDialog().findViewById(R.id.positive).performClick();
        started(main, RechargeActivity.class);
    }

    @Test
    public void aQualifiedUserScansOrIsTakenToTheNearestStationWithCars() throws Exception {
        MainActivity main = openMap(VERIFIED_MOBILE, "上海市");
        waitForStations(main, "人民广场站");
        click(main, R.id.bn_go1);
        // A qualified user with a deposit and credit goes straight to the scanner.
        started(main, CaptureActivity.class);

        String nearest = null;
        // Takes the first station, in marker order, whose shown car count is not "0"; quick rent
        // must open that station's sheet.
        for (Map.Entry<String, String> s : stations(main).entrySet()) {
            if (nearest == null && !s.getValue().equals("0")) nearest = s.getKey();
        }
        click(main, R.id.bn_go);
        waitForSheet(main, nearest);
    }
}
