/*
 * onCreate reads the requested operation and the stored car box address, serial number and key,
 * and asks for Bluetooth to be turned on. Each onResume then tries to open a single GATT
 * connection, so the connect runs once Bluetooth is on. The callback chain is connect, discover
 * services, write the command to the first writable characteristic, and report the result.
 * Callbacks run off the main thread, so every status text goes through show. The done flag, shared
 * between callbacks, keeps the disconnect that follows a write from being reported as a failure.
 */
package com.pririlix.car.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.pririlix.car.R;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.YUtils;

import java.nio.charset.Charset;

/**
 * 蓝牙操作车辆: when the car cannot be reached over the network, sends the command of extra
 * "code" (1 开门, 2 锁门, 3 寻车) to the car box over Bluetooth LE. The box's address, serial
 * number and key are those OrderingActivity stored in CM.Prefer at reservation.
 */
public class BlueToothActivity extends BaseActivity implements View.OnClickListener {

    private int code;
    private String bleMac, deviceSn, bleKey;
    private BluetoothGatt gatt;
    /**
     * volatile because onCharacteristicWrite sets it and onConnectionStateChange reads it on GATT
     * callback threads.
     */
    private volatile boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        fillText(R.id.title, "蓝牙操作");
        $(R.id.title_back).setOnClickListener(this);
        // 0 when the extra is missing; 0 falls to the else branch of onCharacteristicWrite and
        // reports the find-car message.
        code = getIntent().getIntExtra("code", 0);
        SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        // Empty defaults fail checkBluetoothAddress in onResume, which then shows the not-found
        // message instead of connecting.
        bleMac = sp.getString("bleMac", "");
        deviceSn = sp.getString("deviceSn", "");
        bleKey = sp.getString("bleKey", "");
        if (!YUtils.openBlueToothIfNot(this)) {
            fillText(R.id.tv_state, "请打开手机蓝牙");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 打开蓝牙后回到这里再连接
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A non-null gatt stops a second resume from opening another connection; with no adapter
        // or Bluetooth off it waits for a later resume.
        if (gatt != null || adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(bleMac)) {
            fillText(R.id.tv_state, "未找到车辆蓝牙信息");
            return;
        }
        fillText(R.id.tv_state, "正在连接车辆蓝牙…");
        // autoConnect false makes a direct connection attempt now; results arrive in callback on a
        // binder thread.
        gatt = adapter.getRemoteDevice(bleMac).connectGatt(this, false, callback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (gatt != null) {
            // close releases the GATT client so the connection doesn't outlive the screen.
            gatt.close();
        }
        super.onDestroy();
    }

    private BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Characteristics can be written only after discovery; the write happens in
                // onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !done) {
                show("车辆蓝牙连接失败");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Takes the first characteristic with the WRITE property, scanning services and then
            // characteristics in the order discovery returned them.
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                        // 指令: 设备号,密钥,操作码
                        ch.setValue((deviceSn + "," + bleKey + "," + code).getBytes(Charset.forName("UTF-8")));
                        // The outcome comes back in onCharacteristicWrite.
                        g.writeCharacteristic(ch);
                        return;
                    }
                }
            }
            // Reached when no service offered a writable characteristic.
            show("车辆蓝牙不支持该操作");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            // Set before reporting, so a disconnect after the write isn't shown as a connection
            // failure.
            done = true;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                show("蓝牙操作失败");
            } else if (code == 1) {
                show("车门锁已开");
            } else if (code == 2) {
                show("关门成功");
            } else {
                show("寻车指令已发送");
            }
        }
    };

    /**
     * GATT callbacks don't run on the main thread, so the text update is posted to it.
     */
    private void show(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fillText(R.id.tv_state, text);
            }
        });
    }
}
