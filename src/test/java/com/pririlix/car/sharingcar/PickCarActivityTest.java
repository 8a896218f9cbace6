/*
 * Drives the reservation waiting screen, which RentalTestSupport's reserve reaches as the shared
 * verified user at station SH001: the countdown and what happens when it runs out, cancelling
 * along with the service dial, and finding the car, first through the server and then over
 * Bluetooth through BlueToothActivity. Time is moved forward on Robolectric's main looper instead
 * of waited out. The user record read through user() and the CM.Prefer preferences, which hold the
 * box's bleMac, deviceSn and bleKey, are shared with the screens under test. Any order a test
 * leaves open is closed by the support class's @After.
 */
package com.pririlix.car.sharingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.pririlix.car.R;
import com.pririlix.car.bluetooth.BlueToothActivity;
import com.pririlix.car.home.HomeActivity;
import com.pririlix.car.utils.CM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

import backend.Records;

/**
 * J18 the wait with its countdown and its end, J19 cancel, J20 find the car (remote, then over
 * Bluetooth), J28 call customer service from the waiting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PickCarActivityTest extends RentalTestSupport {

    /**
     * The waiting screen writes its mm:ss countdown into the title bar's right-hand text, so the
     * tests read it from there.
     */
    private static String countdown(PickCarActivity pick) {
        return ((TextView) pick.findViewById(R.id.title_righttext)).getText().toString();
    }

    /**
     * The countdown is computed from the stored reservation start time, so moving that time back
     * and reopening the screen must shorten it.
     */
    @Test
    public void theCountdownRunsFromTheReservationTimeAndItsEndForgetsTheOrderOnce() {
        // Right after reserving, the 15 minutes show as 15:00, or as 14:xx once a second has
        // passed, which is why the pattern accepts either.
        PickCarActivity pick = reserve(SH001);
        // order_expire is 15 minutes
        assertTrue(countdown(pick), countdown(pick).matches("1[45]:\\d\\d"));
        // reserved ten minutes ago: the screen opened again shows what is left
        user().setCarOrderStartTime(System.currentTimeMillis() - 10 * 60000);
        // The screen is built again so that it rereads the start time moved ten minutes back; 15 −
        // 10 leaves 05:00, or 04:xx.
        pick = Robolectric.buildActivity(PickCarActivity.class).setup().get();
        assertTrue(countdown(pick), countdown(pick).matches("0[45]:\\d\\d"));

        // Five minutes of looper time let the countdown's scheduled ticks reach zero without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("00:00", countdown(pick));
        // Counting toasts before and after answering shows that the expiry shows its toast only
        // once, and the null check on the next started activity shows it opens home only once.
        int toasts = ShadowToast.shownToastCount();
        answer(R.id.negative);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("订单已经取消", lastToast());
        started(pick, HomeActivity.class);
        assertNull(shadowOf(pick).getNextStartedActivity());
        // Once the order is forgotten, the local id is empty and the status is 10, the same status
        // the server reports after a cancel.
        assertEquals("", user().getCarOrderId());
        assertEquals(10, user().getCarOrderStatus());
    }

    /**
     * Service opens the dialer with the number filled in instead of placing the call, and back
     * asks for confirmation before cancelling.
     */
    @Test
    public void cancellingFreesTheCarAndServiceIsADialAway() {
        PickCarActivity pick = reserve(SH001);
        String id = user().getCarOrderId();
        click(pick, R.id.ic_kefu);
        Intent dial = shadowOf(pick).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008000000", dial.getDataString());

        click(pick, R.id.title_back);
        answer(R.id.positive);
        started(pick, HomeActivity.class);
        assertEquals("订单已经取消", lastToast());
        assertEquals("", user().getCarOrderId());
        // After the cancel, the server reports status 10 for the order and lists the car at SH001
        // again.
        assertEquals(10, post("/home/carOrderDetail", "orderId", id).getAsJsonObject("data").get("status").getAsInt());
        assertTrue(post("/home/getcarsbysite", "siteNo", "SH001").toString().contains("沪A10001"));
    }

    /**
     * Permissions and an enabled adapter are set up front so that the Bluetooth fallback can reach
     * the simulated device later in the test.
     */
    @Test
    public void findingTheCarGoesToItsBoxAndOverBluetoothWhenTheBoxIsOutOfReach() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reserve(SH001);
        // after a scan the screen takes the order from the server: taps before it arrives do nothing
        RuntimeEnvironment.getApplication().getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).edit().putInt("capture", 1).commit();
        // The one-element array carries the screen out of the lambda, since a lambda can only
        // capture effectively final locals.
        PickCarActivity[] screen = new PickCarActivity[1];
        // The screen is created and both buttons are tapped inside Records.slowAnswers, so the
        // taps land before the server's order has arrived.
        Records.slowAnswers(server, () -> {
            screen[0] = Robolectric.buildActivity(PickCarActivity.class).setup().get();
            screen[0].findViewById(R.id.ic_find_car).performClick();
            screen[0].findViewById(R.id.bn_pick).performClick();
        }, 0);
        PickCarActivity pick = screen[0];
        // A filled car number means the order has loaded, and only taps made after that point are
        // expected to act.
        waitFor(() -> ((TextView) pick.findViewById(R.id.car_no)).length() > 0);
        assertEquals(0, user().getCarOrderStatus());
        click(pick, R.id.ic_find_car);
        settle();
        assertEquals("寻车接口请求成功", lastToast());

        // the reservation is gone on the server: the box is not reached for this user
        post("/home/cancelCarOrder", "id", user().getCarOrderId());
        // Once the server has cancelled the order, find-car offers the Bluetooth fallback, which
        // starts BlueToothActivity with a code extra of 3.
        click(pick, R.id.ic_find_car);
        answer(R.id.positive);
        Intent intent = started(pick, BlueToothActivity.class);
        assertEquals(3, intent.getIntExtra("code", 0));
        BlueToothActivity bt = Robolectric.buildActivity(BlueToothActivity.class, intent).setup().get();
        SharedPreferences sp = bt.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
        // The device is looked up by the bleMac saved at reservation, so the screen must be
        // talking to that same address.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(sp.getString("bleMac", ""));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The simulated box gets one primary service with a single writable characteristic, which
        // is where the screen's command ends up.
        BluetoothGattService box = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        box.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(box);
        // Reporting a successful connection sets off service discovery and the write, which the
        // state text then confirms.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        waitFor(() -> "寻车指令已发送".equals(((TextView) bt.findViewById(R.id.tv_state)).getText().toString()));
        // The command written is deviceSn, bleKey and 3 joined by commas, all taken from the same
        // preferences.
        assertEquals(sp.getString("deviceSn", "") + "," + sp.getString("bleKey", "") + ",3", new String(shadowOf(gatt).getLatestWrittenBytes()));

        // nor can it be cancelled there any more
        click(pick, R.id.title_back);
        // Cancelling an order the server has already cancelled is refused, and the refusal shows
        // as a toast once the looper settles.
        answer(R.id.positive);
        settle();
        assertEquals("订单无法取消", lastToast());
    }
}
