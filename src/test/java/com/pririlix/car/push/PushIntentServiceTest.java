/*
 * Starts PushIntentService once per message, each time with an intent whose payload extra holds
 * the message's bytes. It then reads the posted notifications: one per message, in order, each
 * showing its text, and the second opens LoginActivity.
 */
package com.pririlix.car.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.pririlix.car.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J8: a push message shows as a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {

    @Test
    public void eachMessageBecomesItsOwnNotificationThatOpensTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        for (String text : new String[]{"您的订单已开始计费", "押金已退还"}) {
            Intent intent = new Intent(app, PushIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, text.getBytes());
            // create then startCommand(0, 1) runs onStartCommand with this intent, with flags 0
            // and start id 1.
            Robolectric.buildService(PushIntentService.class, intent).create().startCommand(0, 1);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Two notifications remain only if each message gets its own id; NotificationManager
        // replaces a notification posted under the same id.
        assertEquals(2, all.size());
        assertEquals("您的订单已开始计费", shadowOf(all.get(0)).getContentText().toString());
        assertEquals("押金已退还", shadowOf(all.get(1)).getContentText().toString());
        // getSavedIntent reads the intent wrapped inside the notification's PendingIntent.
        Intent opens = shadowOf(all.get(1).contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());
    }
}
