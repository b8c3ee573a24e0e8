/*
 * Runs an Alipay payment and reports the outcome through PayCallback. PayTask.payV2 blocks until
 * the payment ends. When pay is called on the main thread, the work moves to a new thread and the
 * callback is posted back to the main thread. From any other thread, payInternal runs in place and
 * the callback fires on that same thread.
 */
package cn.sydador.aideshenghuo.alipay;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import cn.sydador.aideshenghuo.util.MainThreadExecutor;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayHelper {

    public interface PayCallback {

        /**
         * @param status true 表示支付成功
         * @param result 成功时为 "success"，否则为 resultStatus
         */
        void onResult(boolean status, String result);
    }

    public static void pay(final Activity activity, final String payInfo, final PayCallback callback) {
        if (Thread.currentThread().getName().equals(//
                Looper.getMainLooper().getThread().getName())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    payInternal(activity, payInfo, new PayCallback() {
                        @Override
                        public void onResult(final boolean status, final String result) {
                            MainThreadExecutor.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The null check happens on the main thread, so with a null
                                    // callback the payment still runs but nothing is reported.
                                    if (null != callback) {
                                        callback.onResult(status, result);
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        } else {
            payInternal(activity, payInfo, callback);
        }
    }

    private static void payInternal(Activity activity, String payInfo, PayCallback callback) {
        Map<String, String> result = new PayTask(activity).payV2(payInfo, true);

        String status = result.get("resultStatus");

        // Only a resultStatus of "9000" counts as success. Any other value is passed to the
        // callback as the failure result, including null when the key is absent, since
        // TextUtils.equals accepts null.
        if (TextUtils.equals(status, "9000")) {
            if (null != callback) {
                callback.onResult(true, "success");
            }
        } else {
            if (null != callback) {
                callback.onResult(false, status);
            }
        }
    }
}
