// Stand-in for the QQ SDK's global context holder: answers the running application.
package com.tencent.open.utils;

import android.content.Context;

public class Global {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
