// Stand-in for the Umeng social SDK (WeChat/QQ sign-in, not rebuilt here). Both calls answer on the
// main looper with the identity set in the manifest meta-data com.umeng.socialize.WEIXIN_USER or
// .QQ_USER ("id,screen name"): keys unionid (WeChat) or openid (QQ), screen_name and
// profile_image_url (empty). Without that setting the sign-in fails (onError).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(activity, platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(activity, platform, 2, listener);
    }

    /** The stand-in opens no sign-in screen, so no result comes back to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(Activity activity, final SHARE_MEDIA platform, final int action,
                        final UMAuthListener listener) {
        String user = null;
        try {
            user = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.umeng.socialize." + platform + "_USER");
        } catch (Exception e) {
            // no setting: the sign-in fails below
        }
        final String[] identity = user == null ? null : user.split(",", 2);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (identity == null || identity.length < 2) {
                    listener.onError(platform, action, new IllegalStateException("no " + platform + " user set"));
                    return;
                }
                Map<String, String> data = new HashMap<>();
                data.put(platform == SHARE_MEDIA.WEIXIN ? "unionid" : "openid", identity[0]);
                data.put("screen_name", identity[1]);
                data.put("profile_image_url", "");
                listener.onComplete(platform, action, data);
            }
        });
    }
}
