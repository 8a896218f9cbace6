/*
 * Runs rental trips through CarUsingTimeActivity, with pickUp(reserve(site)) starting each trip.
 * Each test compares the screen's fields against the order that order() fetches and the user's
 * carOrderStatus, which is 1 during a trip and 2 after the return. The second test covers doors
 * and refuelling, then returns the car through the server while the screen still thinks the trip
 * runs, forcing the Bluetooth fallback and the server's refusal. The third follows how the return
 * station is chosen. The pick-up station comes first and R.id.click clears it. A search and then a
 * map tap each replace it, while trip pauses and resumes the screen around the choosers.
 */
package com.pririlix.car.sharingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.pririlix.car.R;
import com.pririlix.car.bluetooth.BlueToothActivity;
import com.pririlix.car.widget.recycler.NormalItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J21 take the car, J23 its running fee and time, J24 the doors, J25 the return station, J26 the
 * return, J27 refuelling, J28 calling service from the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class CarUsingTimeActivityTest extends RentalTestSupport {

    /**
     * Coordinates of the station reserved by the last two tests; the map test later taps SH003
     * instead.
     */
    static final LatLng SH002 = new LatLng(31.238, 121.484);

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String returnStation(Activity a) {
        // The return station is the left text of the third item row; R.string.carsite1 shows there
        // when none is chosen.
        return ((NormalItemView) a.findViewById(R.id.item3)).tvLeft.getText().toString();
    }

    private JsonObject order() {
        // Reads the order by the id the user keeps, so each call reflects the latest server state.
        return post("/home/carOrderDetail", "orderId", user().getCarOrderId()).getAsJsonObject("data");
    }

    @Test
    public void takingTheCarStartsATripWithRunningFeeAndTimeUntilItIsReturnedWhereItWasTaken() {
        CarUsingTimeActivity using = pickUp(reserve(SH001));
        // Status 1 on both the user and the server order means the trip is running.
        assertEquals(1, user().getCarOrderStatus());
        assertEquals(1, order().get("status").getAsInt());
        assertEquals("大众朗逸", text(using, R.id.car_name));
        assertEquals("沪A10001", text(using, R.id.car_code));
        assertEquals("人民广场站", ((NormalItemView) using.findViewById(R.id.item2)).tvLeft.getText().toString());
        // the server's running fee, the starting price at first; the time since the pick-up
        assertEquals("5.0", text(using, R.id.order_money1));
        // The time counts from pick-up, so only the last seconds digit may vary; the message
        // argument shows the actual value on failure.
        assertTrue(text(using, R.id.order_time1), text(using, R.id.order_time1).matches("00:00:0\\d"));

        click(using, R.id.kefu);
        Intent dial = shadowOf(using).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008000000", dial.getDataString());

        // The car goes back where it was taken, so mileage is 0 and the amount is the 5.0 starting
        // price.
        click(using, R.id.caruse_btn);
        started(using, OrderPayActivity.class);
        assertEquals("还车成功", lastToast());
        assertEquals(2, user().getCarOrderStatus());
        JsonObject order = order();
        assertEquals("SH001", order.get("returnSite").getAsString());
        assertEquals(0, order.get("mileage").getAsInt());
        assertEquals(5.0, order.get("amount").getAsDouble(), 0);
    }

    @Test
    public void theDoorsAndRefuellingGoThroughTheServerAndTheDoorsOverBluetoothWhenItFails() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R; // see ReportActivityTest
        // The camera permission is granted up front so the refuel photos are taken without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CarUsingTimeActivity using = pickUp(reserve(SH002));
        click(using, R.id.open_door);
        settle();
        assertEquals("车门锁已开", lastToast());
        click(using, R.id.close_door);
        settle();
        assertEquals("关门成功", lastToast());

        click(using, R.id.refuel);
        CarRefuelActivity refuel = next(using, CarRefuelActivity.class);
        click(refuel, R.id.bn_upload);
        assertEquals("请补全照片信息", lastToast());
        // Upload checks the photos before the amount, so the two earlier uploads fail on photos
        // and the one after all four shots fails on the amount.
        ReportActivityTest.shoot(refuel, R.id.car_front, true);
        // one of the four photos is not enough
        click(refuel, R.id.bn_upload);
        assertEquals("请补全照片信息", lastToast());
        ReportActivityTest.shoot(refuel, R.id.car_left, true);
        ReportActivityTest.shoot(refuel, R.id.car_back, true);
        ReportActivityTest.shoot(refuel, R.id.car_right, true);
        click(refuel, R.id.bn_upload);
        assertEquals("请输入充值金额", lastToast());
        type(refuel, R.id.money_number, "15");
        type(refuel, R.id.edit_text, "中石化");
        click(refuel, R.id.bn_upload);
        waitFor(refuel::isFinishing);
        assertEquals("加油成功", lastToast());
        JsonObject record = post("/home/showFuelrecordsByOrderId", "orderId", user().getCarOrderId())
                .getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals(15.0, record.get("amount").getAsDouble(), 0);
        // 15 yuan at 7.5 a litre
        assertEquals(record.get("beforeFuel").getAsDouble() + 2, record.get("afterFuel").getAsDouble(), 0.001);
        // Four invoice entries, one for each photo shot above.
        assertEquals(4, record.getAsJsonArray("invoiceList").size());

        // the car was returned meanwhile: the doors cannot be reached through the server
        JsonObject order = order();
        // The car is returned through the server while the trip screen still shows it in use, so
        // the screen's next door calls fail.
        post("/home/returnCar", "id", user().getCarOrderId(), "returnSite", order.get("pickSite").getAsString());
        click(using, R.id.open_door);
        // Accepting the dialog opens BlueToothActivity with code 1 for opening; the close path
        // below passes 2.
        answer(R.id.positive);
        assertEquals(1, started(using, BlueToothActivity.class).getIntExtra("code", 0));
        click(using, R.id.close_door);
        answer(R.id.positive);
        assertEquals(2, started(using, BlueToothActivity.class).getIntExtra("code", 0));
        // nor returned again: the server's reason is shown
        click(using, R.id.caruse_btn);
        settle();
        // The server's refusal text is shown as the toast.
        assertEquals("订单不在用车中", lastToast());
    }

    @Test
    public void theReturnStationIsThePickUpOneOrTheLastChosenOnTheMapOrBySearch() {
        CarUsingTimeActivity using = pickUp(reserve(SH002));
        // The pick-up station of SH002 is preselected as the return station.
        assertEquals("南京东路站", returnStation(using));
        // no station chosen: no return
        click(using, R.id.click);
        assertEquals(using.getString(R.string.carsite1), returnStation(using));
        // With no station chosen the return is refused before any request, so the order keeps
        // status 1.
        click(using, R.id.caruse_btn);
        assertEquals("请选择还车网点", lastToast());
        assertEquals(1, order().get("status").getAsInt());
        // A second click on R.id.click restores the pick-up station.
        click(using, R.id.click);
        assertEquals("南京东路站", returnStation(using));

        // by search: the station is taken when the trip screen shows again
        click(using, R.id.clickable3);
        // trip drives the lifecycle of the trip screen; pausing and stopping it here, then
        // restarting and resuming it later, makes the screen show the chosen station again.
        trip.pause().stop();
        ChooseCarPark park = next(using, ChooseCarPark.class);
        click(park, R.id.search_car);
        SearchStationActivity search = next(park, SearchStationActivity.class);
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.auto_tv);
        waitFor(() -> field.getAdapter() != null);
        field.setText("外滩");
        waitFor(() -> field.getAdapter().getCount() == 1);
        // Choosing the single suggestion finishes the search screen; the trip screen shows the
        // choice only after it resumes.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertTrue(search.isFinishing());
        trip.restart().resume();
        assertEquals("外滩站", returnStation(using));

        // then on the map: that choice stands
        click(using, R.id.clickable3);
        trip.pause().stop();
        // The map chooser is built from the intent that the trip screen started, so its result can
        // be handed back to that screen.
        Intent choose = started(using, ChooseCarPark.class);
        ChooseCarPark map = Robolectric.buildActivity(ChooseCarPark.class, choose).setup().get();
        // a tap on the user's own position, where the location fix put it, chooses nothing
        waitFor(() -> ((MapView) map.findViewById(R.id.map_view)).getMap().tapMarker(new LatLng(31.230416, 121.473701)));
        assertFalse(map.isFinishing());
        // Tapping SH003's marker sets the result that the trip screen receives.
        waitFor(() -> ((MapView) map.findViewById(R.id.map_view)).getMap().tapMarker(SH003));
        shadowOf(using).receiveResult(choose, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        trip.restart().resume();
        // The map choice replaces the one made by search, since the last choice wins.
        assertEquals("新天地站", returnStation(using));

        click(using, R.id.caruse_btn);
        started(using, OrderPayActivity.class);
        JsonObject order = order();
        assertEquals("SH003", order.get("returnSite").getAsString());
        // the distance between the stations, 2 km, at 0.8 a km, is below the starting price
        assertEquals(2, order.get("mileage").getAsInt());
        // 2 km at 0.8 a km is 1.6, below 5.0, so the starting price is charged.
        assertEquals(5.0, order.get("amount").getAsDouble(), 0);
    }
}
