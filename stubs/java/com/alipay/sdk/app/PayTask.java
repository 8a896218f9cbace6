// Stand-in for Alipay (billing, not rebuilt here): payV2 answers with the map the cashier would
// give, taken from answer, which answers unpaid (resultStatus 6001, cancelled by the user); only a
// test may replace it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** What the cashier answers to an order: resultStatus, memo and result. */
    public interface Answer {
        Map<String, String> pay(String orderInfo);
    }

    public static final Answer UNPAID = new Answer() {
        @Override
        public Map<String, String> pay(String orderInfo) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
            return result;
        }
    };

    public static volatile Answer answer = UNPAID;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return answer.pay(orderInfo);
    }
}
