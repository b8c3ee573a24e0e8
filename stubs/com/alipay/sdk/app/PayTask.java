/*
 * Stand-in for the Alipay SDK's payment (a billing service, not used here): it sends nothing
 * anywhere and answers unpaid (resultStatus 6001) unless a test's own call has set the answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> answer;

    public PayTask(Activity activity) {
    }

    public static void setAnswer(String resultStatus, String result) {
        answer = answer(resultStatus, result);
    }

    static Map<String, String> answer(String resultStatus, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("result", result);
        return map;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Returns at once, unlike Alipay's payV2, which blocks until the user finishes paying.
        return answer != null ? answer : answer("6001", "");
    }
}
