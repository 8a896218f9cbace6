// Stand-in for AMap's location client (the phone's GPS): startLocation reports the fix set in the
// manifest meta-data com.amap.api.location.FIX ("latitude,longitude,city,province") to the
// listener on the main looper, again at the option's interval when one was given and the option
// is not once-only, until stopLocation or onDestroy. Without that setting the fix fails (code 12).
package com.amap.api.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            if (option.interval > 0 && !option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) listener.onLocationChanged(readFix());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation readFix() {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String[] fix = meta.getString("com.amap.api.location.FIX").split(",");
            return new AMapLocation(0, Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), fix[2], fix[3]);
        } catch (Exception e) {
            return new AMapLocation(12, 0, 0, null, null);
        }
    }
}
