/*
 * Stand-in for the Alipay SDK's sign-in (a sign-in service, not used here): it sends nothing
 * anywhere and answers not signed in (resultStatus 6001) unless a test's own call has set the
 * answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    private static Map<String, String> answer;

    public AuthTask(Activity activity) {
    }

    public static void setAnswer(String resultStatus, String result) {
        answer = PayTask.answer(resultStatus, result);
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        // Returns at once; Alipay's authV2 blocks for the user's answer.
        return answer != null ? answer : PayTask.answer("6001", "");
    }
}
