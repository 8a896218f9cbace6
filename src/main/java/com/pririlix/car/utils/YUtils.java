/*
 * Static helpers used across the screens: launching activities with optional extras, turning Gson
 * trees or strings into objects, validating phone, email and nickname input with precompiled
 * patterns, resolving server paths into full addresses, and GPS and Bluetooth checks that send the
 * user to turn them on. The shared state is one Gson instance and the compiled patterns, created
 * once when the class loads.
 */
package com.pririlix.car.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.widget.CircleImageView;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: starting screens with extras, JSON, input checks, sizes.
 */
public class YUtils {

    /**
     * A Gson instance can be used from several threads at once, so every fromJson call shares this
     * one.
     */
    private static final Gson gson = new Gson();
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$");

    public static void startActivity(Context ctx, Class<?> cls) {
        startActivity(ctx, cls, null);
    }

    /**
     * The bundle becomes the intent's extras, read back with getIntent().getXxxExtra.
     */
    public static void startActivity(Context ctx, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(ctx, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task; from an Activity the new screen joins its task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public static void startActivity(Fragment fragment, Class<?> cls) {
        fragment.startActivity(new Intent(fragment.getContext(), cls));
    }

    public static void startActivityForResult(Activity act, Class<?> cls, int requestCode) {
        startActivityForResult(act, cls, null, requestCode);
    }

    public static void startActivityForResult(Activity act, Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(act, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Null for an empty string, so callers fall back to a new object.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    public static <T> T fromJson(JsonElement json, Class<T> cls) {
        // Both a missing element and a JSON null give null, so callers must check before use.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    /**
     * Takes a Type, so generic targets such as a TypeToken list type keep their element class,
     * which a Class cannot carry.
     */
    public static <T> T fromJson(JsonElement json, Type type) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean checkPhone(String phone) {
        // 13812345678 passes; 12812345678 fails on its second digit and 1381234567 on its length.
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 2 to 16 Chinese characters, letters, digits or underscores.
     */
    public static boolean nickNameValid(String name) {
        // Length counts characters, so two Chinese characters already pass while a single letter
        // fails.
        return name != null && NICKNAME.matcher(name).matches();
    }

    /**
     * A server path as a full address; a full address stays as it is.
     */
    public static String getUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A slash is added only when missing: img/a.png and /img/a.png both give the server
        // address followed by /img/a.png.
        return DataHandler.getServerUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    public static void setUserHead(Activity act, User user, CircleImageView view) {
        // The user's image path goes through getUrl, so relative paths and full addresses both
        // load; dontAnimate shows it without a fade.
        Glide.with(act).load(getUrl(user.getImageUrl())).dontAnimate().into(view);
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dipTopx(Context ctx, int dip) {
        // The cast drops any fraction: 8 dp at density 1.5 gives 12 px, and 3 dp at 1.75 gives 5
        // rather than 5.25.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources().getDisplayMetrics());
    }

    public static void hideSoftInput(Activity act, View view) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True when GPS is on; otherwise opens the location settings and returns false.
     */
    public static boolean openGpsIfNot(Activity act) {
        LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network location being on does not make this return true.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        ToastUtils.showShort(act, "请打开GPS定位");
        act.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        // False even after the settings screen opens, so callers must check again once the user
        // comes back.
        return false;
    }

    /**
     * True when Bluetooth is on; otherwise asks the user to turn it on and returns false.
     */
    public static boolean openBlueToothIfNot(Activity act) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth at all, which no settings
        // change can fix.
        if (adapter == null) {
            ToastUtils.showShort(act, "设备不支持蓝牙");
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        // Started without a request code, so no answer comes back; the caller learns the new state
        // only by checking again.
        act.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        return false;
    }
}
