package com.pririlix.car.sharingcar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.pririlix.car.AppTestSupport;
import com.pririlix.car.MainActivity;
import com.pririlix.car.R;
import com.pririlix.car.home.HomeActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * The rental tests' way in: the verified user signs in, opens the map, taps a station and reserves
 * its first car. Whatever order a test leaves open is closed afterwards through the server's own
 * paths, as other tests sign in as the same user.
 */
public abstract class RentalTestSupport extends AppTestSupport {

    static final LatLng SH001 = new LatLng(31.231706, 121.47519), SH003 = new LatLng(31.2198, 121.4749),
            BJ001 = new LatLng(39.9139, 116.4109);

    protected Activity login;

    /** Signed in as the verified user, reserving the first car of the station: the waiting screen. */
    protected PickCarActivity reserve(LatLng station) {
        OrderingActivity ordering = openOrdering(station);
        click(ordering, R.id.bn_order);
        return next(ordering, PickCarActivity.class);
    }

    protected OrderingActivity openOrdering(LatLng station) {
        return openOrdering(station, "上海市");
    }

    /** Located in Shanghai, with the city picked on the home screen. */
    protected OrderingActivity openOrdering(LatLng station, String selectCity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        login = signIn(VERIFIED_MOBILE);
        started(login, HomeActivity.class);
        // the city the splash's location fix chose, as the home screen hands it to the map
        user().setSelectCity(selectCity);
        user().setCity("上海市");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager cars = (ViewPager) main.findViewById(R.id.pager);
        waitFor(() -> ((MapView) main.findViewById(R.id.map_view)).getMap().tapMarker(station)
                && cars.getAdapter() != null && cars.getAdapter().getCount() > 0);
        cars.getChildAt(0).findViewById(R.id.order_car).performClick();
        return next(main, OrderingActivity.class);
    }

    /** The trip screen, kept to follow it when other screens cover it. */
    protected ActivityController<CarUsingTimeActivity> trip;

    protected CarUsingTimeActivity pickUp(PickCarActivity pick) {
        click(pick, R.id.bn_pick);
        trip = Robolectric.buildActivity(CarUsingTimeActivity.class, started(pick, CarUsingTimeActivity.class)).setup();
        CarUsingTimeActivity using = trip.get();
        waitFor(() -> ((TextView) using.findViewById(R.id.order_money1)).length() > 0);
        return using;
    }

    /** Clicks a button of the confirmation dialog once it shows. */
    protected static void answer(int button) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Cancels a reservation, or returns the car where it was taken and pays the trip. */
    @After
    public void closeOpenOrder() {
        if (login == null) {
            return;
        }
        String id = post("/user/findusermessage").getAsJsonObject("data").getAsJsonObject("user").get("carOrderId").getAsString();
        if (id.isEmpty()) {
            return;
        }
        JsonObject order = post("/home/carOrderDetail", "orderId", id).getAsJsonObject("data");
        int status = order.get("status").getAsInt();
        if (status == 0) {
            assertEquals(200, post("/home/cancelCarOrder", "id", id).get("code").getAsInt());
            return;
        }
        if (status == 1) {
            post("/home/returnCar", "id", id, "returnSite", order.get("pickSite").getAsString());
        }
        assertEquals(200, post("/home/finishCarOrder", "id", id).get("code").getAsInt());
    }
}
