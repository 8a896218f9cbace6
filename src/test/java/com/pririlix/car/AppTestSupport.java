package com.pririlix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.login.LoginActivity;
import com.pririlix.car.utils.CM;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * What the app's tests share: the backend stand-in on loopback (the address the app's
 * server_url setting names), waiting for answers, following the screens the app starts, and
 * signing in through the login screen.
 */
public abstract class AppTestSupport {

    public static final String VERIFIED_MOBILE = "13800000000";
    protected static BackendServer server;

    /**
     * The backend once per JVM, on the port of the app's server_url setting; and the app's static
     * counters as a new process has them (Robolectric makes a new App for each test, but static
     * fields live on).
     */
    @Before
    public void startBackend() {
        App.isFirst = 0;
        App.container = 1;
        server = BackendServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    /**
     * Runs the main looper, its clock going 50 ms a step, until the condition holds (answers
     * arrive from Volley's threads; delayed messages come due).
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen that {@code from} starts and checks its class. */
    public static Intent started(final Activity from, Class<? extends Activity> cls) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                // the system's permission dialog is no screen of the app
                return started[0] != null && started[0].getComponent() != null;
            }
        });
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits for the screen that {@code from} starts, checks its class and brings it up. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Lets answers in flight arrive: for checks that nothing happened. */
    public static void settle() {
        final long end = System.currentTimeMillis() + 1500;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static User user() {
        return App.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser();
    }

    /** A request of the signed-in user through the app's request layer; the server's answer. */
    public static JsonObject post(String path, String... params) {
        return post(user(), path, params);
    }

    /** A request signed with this user's id and token; the server's answer. */
    public static JsonObject post(User user, String path, String... params) {
        Map<String, String> map = DataHandler.getNewParams(path);
        map.put(CM.USER_ID, user.getUserId());
        map.put(CM.TOKEN, user.getToken());
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        final JsonObject[] answer = new JsonObject[1];
        DataHandler.sendSilenceRequest(map, RuntimeEnvironment.getApplication(), new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                answer[0] = json;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /** Taps the screen's code button and returns the new code the server's log shows for the number. */
    public static String requestCode(Activity a, final String mobile) {
        final String before = server.lastSmsCode(mobile);
        click(a, R.id.getCode_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String code = server.lastSmsCode(mobile);
                return code != null && !code.equals(before);
            }
        });
        return server.lastSmsCode(mobile);
    }

    /**
     * Signs in as the program does: phone number, SMS code from the server's log, login. Returns
     * the login screen once the sign-in has been stored (its start of HomeActivity still waits
     * in Robolectric's one list of started screens, which hands out the latest first).
     */
    public static LoginActivity signIn(final String mobile) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_edit, mobile);
        type(login, R.id.verifyCode_edit, requestCode(login, mobile));
        click(login, R.id.login_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.getInstance(login).getCurrentUser().isLogIn();
            }
        });
        return login;
    }
}
