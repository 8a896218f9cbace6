package com.pririlix.car.bean;

import java.util.Map;

/**
 * The answer of Alipay's payV2: "resultStatus" is 9000 when paid, 8000 while the payment is being
 * confirmed, 6001 when the user cancelled.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
