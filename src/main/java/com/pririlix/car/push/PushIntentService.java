/*
 * Receives push-service callbacks and turns each pass-through message into a system notification
 * that opens the login screen. The payload bytes are decoded with the platform default charset,
 * logged, and passed to showNotifictionIcon. The client id is only logged, and the pid,
 * online-state and command-result callbacks do nothing. The static counter NotificationId is
 * shared by all calls in the process and gives each notification its own id.
 */
package com.pririlix.car.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.pririlix.car.R;
import com.pririlix.car.login.LoginActivity;
import com.pririlix.car.utils.L;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class PushIntentService extends GTIntentService {
    /**
     * Starts at 0 in each process, so after a restart new ids repeat and replace any still-visible
     * notification that has the same id.
     */
    private static int NotificationId = 0;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        L.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);

    }

    /**
     * 此方法用于接收和处理透传消息.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload is decoded twice, once for the log and once for the notification text.
        L.e("GTIntentService", "onReceiveMessageData -> " + new String(msg.getPayload()));
        showNotifictionIcon(context, new String(msg.getPayload()));
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    /**
     * Builds a notification with the app name as title and the message as text. It auto-cancels
     * when tapped and plays the default sound. Because it is static, it can be called with any
     * Context, not only the service.
     */
    public static void showNotifictionIcon(Context context, String content) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent resultIntent = new Intent(context, LoginActivity.class);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setTicker("新消息");
        mBuilder.setContentText(content);

        String title = context.getResources().getString(R.string.app_name);
        mBuilder.setContentTitle(title);
        // Every call uses request code 0 and the same intent, so all notifications share one
        // pending intent; FLAG_UPDATE_CURRENT keeps it, so an earlier notification still opens the app.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Post-increment means the first notification gets id 0 and the next gets 1, so earlier
        // notifications are never overwritten in the same process.
        mNotifyMgr.notify(NotificationId++, mBuilder.build());
    }

}
