// Stand-in for WeChat pay (billing, not rebuilt here). The stand-in plays the WeChat app: a
// payment request is answered, as WeChat does, by starting the app's
// <package>.wxapi.WXPayEntryActivity with the response, which handleIntent hands to its handler.
// The answer comes from payAnswer, which answers unpaid (errCode -2, cancelled by the user);
// only a test may replace it.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** What WeChat answers to a payment request: the response's errCode. */
    public interface PayAnswer {
        int errCode(PayReq req);
    }

    public static final PayAnswer UNPAID = new PayAnswer() {
        @Override
        public int errCode(PayReq req) {
            return -2;
        }
    };

    public static volatile PayAnswer payAnswer = UNPAID;

    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) return false;
                String pkg = context.getPackageName();
                Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_TYPE, req.getType())
                        .putExtra(EXTRA_ERR_CODE, payAnswer.errCode((PayReq) req));
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
                handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX),
                        intent.getIntExtra(EXTRA_ERR_CODE, -1)));
                return true;
            }
        };
    }
}
