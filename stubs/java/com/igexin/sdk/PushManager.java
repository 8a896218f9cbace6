// Stand-in for the Getui push SDK's entry point: no push server is reached. The client id is made
// once per install and kept in the stand-in's own preferences.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushService) {
    }

    /** Messages reach the service when it is started with GTIntentService.EXTRA_PAYLOAD. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
    }

    public String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", id).apply();
        }
        return id;
    }
}
