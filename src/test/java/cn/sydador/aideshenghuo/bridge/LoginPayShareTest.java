/*
 * Drives the bridge's login, pay and share calls for WeChat, Alipay, QQ and Weibo, and checks how
 * each outcome comes back: JavaScript on the page, a toast, a log line or a local broadcast.
 * WeChat answers are fed in by creating its entry activities and calling onResp. Alipay calls go
 * through shadows that record the calling thread and then run the real SDK class, whose answer a
 * test presets with setAnswer. QQ is answered as an activity result. Every test gets a fresh
 * WebActivity and bridge.
 */
package cn.sydador.aideshenghuo.bridge;

import static cn.sydador.aideshenghuo.web.WebActivityTest.bridge;
import static cn.sydador.aideshenghuo.web.WebActivityTest.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.sydador.aideshenghuo.AppTestRunner;
import cn.sydador.aideshenghuo.web.WebActivity;
import cn.sydador.aideshenghuo.wxapi.WXEntryActivity;
import cn.sydador.aideshenghuo.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(AppTestRunner.class)
public class LoginPayShareTest {
    /** Notes the thread each Alipay payment or sign-in runs on, then answers as the stand-in does. */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * Static and shared by both shadows. Each Alipay call adds one thread, and a thread a test
         * does not take stays queued.
         */
        static final BlockingQueue<Thread> alipayThreads = new LinkedBlockingQueue<>();
        /**
         * Robolectric injects the shadowed PayTask here, so its real method can be called on it.
         */
        @RealObject
        PayTask realPayTask;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            alipayThreads.add(Thread.currentThread());
            // The reflector's direct call runs PayTask's own payV2; a plain payV2 call would come
            // straight back into this shadow.
            return reflector(PayTaskReflector.class, realPayTask).payV2(orderInfo, showLoading);
        }
    }

    @Implements(AuthTask.class)
    public static class ShadowAuthTask {
        @RealObject
        AuthTask realAuthTask;

        @Implementation
        protected Map<String, String> authV2(String authInfo, boolean showLoading) {
            // Adds to the same queue as payments, so alipayAnswers serves sign-in as well as
            // payment.
            ShadowPayTask.alipayThreads.add(Thread.currentThread());
            return reflector(AuthTaskReflector.class, realAuthTask).authV2(authInfo, showLoading);
        }
    }

    /**
     * Gives access to PayTask's real payV2 past the shadow; AuthTaskReflector does the same for
     * authV2.
     */
    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        Map<String, String> payV2(String orderInfo, boolean showLoading);
    }

    @ForType(AuthTask.class)
    interface AuthTaskReflector {
        @Direct
        Map<String, String> authV2(String authInfo, boolean showLoading);
    }

    private WebActivity activity;
    private HybridBridge bridge;

    @Before
    public void openPage() {
        // setupActivity runs through resume, so the page and its bridge exist before a test calls
        // them.
        activity = Robolectric.setupActivity(WebActivity.class);
        bridge = bridge(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat's answer as it reaches the entry activity. */
    private static void weChatAnswers(Class<? extends Activity> entry, BaseResp resp, String transaction, int errCode) {
        resp.transaction = transaction;
        resp.errCode = errCode;
        // The activity is only created, not resumed; the answer goes straight to onResp.
        Activity activity = Robolectric.buildActivity(entry).create().get();
        if (activity instanceof WXEntryActivity) {
            ((WXEntryActivity) activity).onResp(resp);
        } else {
            ((WXPayEntryActivity) activity).onResp(resp);
        }
        // Each entry activity must close itself after handling the answer.
        assertEquals(true, activity.isFinishing());
        // Idle runs anything the answer posted to the main looper before the caller checks the
        // page or the toast.
        idle();
    }

    @Test
    public void weChatLoginEndsInLoginCallbackOrAToast() {
        // Login type "1" is the one this test answers through WXEntryActivity.
        bridge.login("1");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-7";
        weChatAnswers(WXEntryActivity.class, resp, "wx_login_transaction", BaseResp.ErrCode.ERR_OK);
        // The callback receives the login type back together with the code from the answer.
        assertEquals("loginCallback('1','wx-code-7')", lastJs(activity));

        // A denied answer carrying no code ends in a toast.
        weChatAnswers(WXEntryActivity.class, new SendAuth.Resp(), "wx_login_transaction", BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatPayEndsInPayCallbackOrAToast() {
        // Order data that cannot be parsed fails at once with a toast; no WeChat answer is needed.
        bridge.pay("not json", "1");
        assertEquals("支付出现异常", ShadowToast.getTextOfLatestToast());

        bridge.pay("{\"appid\":\"wx1\",\"prepayid\":\"p1\",\"timestamp\":42}", "1");
        weChatAnswers(WXPayEntryActivity.class, new PayResp(), "wx_pay_transaction", BaseResp.ErrCode.ERR_OK);
        // A successful payment runs payCallback with no arguments.
        assertEquals("payCallback()", lastJs(activity));

        // A user cancel counts as a failed payment.
        weChatAnswers(WXPayEntryActivity.class, new PayResp(), "wx_pay_transaction", BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatShareShowsItsOutcome() {
        bridge.share("{\"type\":\"1\",\"content\":\"hello\"}");
        weChatAnswers(WXEntryActivity.class, new SendMessageToWX.Resp(), "wx_share_transaction", BaseResp.ErrCode.ERR_OK);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        bridge.share("{\"type\":\"2\",\"content\":\"hello\"}");
        // Type "6" carries its own JSON inside content as an escaped string, with a path and an
        // image value. A single answer follows this and the share above, and the toast checked
        // afterward is the last one shown.
        bridge.share("{\"type\":\"6\",\"content\":\"{\\\"path\\\":\\\"pages/a\\\",\\\"img\\\":\\\"AAEC\\\"}\"}");
        weChatAnswers(WXEntryActivity.class, new SendMessageToWX.Resp(), "wx_share_transaction", BaseResp.ErrCode.ERR_SENT_FAILED);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // Well-formed JSON with an unknown type is refused with its own toast; JSON that cannot be
        // parsed shows the general share failure toast.
        bridge.share("{\"type\":\"9\",\"content\":\"hello\"}");
        assertEquals("不支持的分享类型", ShadowToast.getTextOfLatestToast());
        bridge.share("not json");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** Alipay blocks until the user is done, so it runs off the main thread; its answer comes back to it. */
    private static void alipayAnswers() throws InterruptedException {
        // The first idle lets anything the bridge posted to the main looper run.
        idle();
        // Waits up to five seconds for a shadow to report the thread the SDK call ran on.
        Thread alipayThread = ShadowPayTask.alipayThreads.poll(5, TimeUnit.SECONDS);
        // The SDK call must not have run on the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), alipayThread);
        // Join waits for the whole background task, including its posting of the answer to the
        // main looper; the second idle then delivers that answer.
        alipayThread.join();
        idle();
    }

    /**
     * The SDK package is not instrumented by default; listing it lets the shadow replace PayTask's
     * method.
     */
    @Test
    @Config(shadows = ShadowPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void alipayPayEndsInPayCallbackOnlyWhenPaid() throws InterruptedException {
        // No answer has been set, and the runner clears PayTask's answer before each test, so this
        // first payment fails.
        bridge.pay("order=1", "2");
        alipayAnswers();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed payment runs no JavaScript on the page.
        assertNull(lastJs(activity));

        // With status "9000" preset, the next payment succeeds.
        PayTask.setAnswer("9000", "paid");
        bridge.pay("order=1", "2");
        alipayAnswers();
        assertEquals("payCallback()", lastJs(activity));

        // Cleared so the next check cannot pass on the earlier failure toast.
        ShadowToast.reset();
        // An empty order must show the failure toast after only the main looper has been idled; no
        // Alipay thread is waited for.
        bridge.pay("", "2");
        idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowAuthTask.class, instrumentedPackages = "com.alipay.sdk")
    public void alipayLoginEndsInLoginCallbackOnlyOn9000() throws InterruptedException {
        // Login type "3" goes to Alipay; with no answer set, no callback runs.
        bridge.login("3");
        alipayAnswers();
        assertNull(lastJs(activity));

        AuthTask.setAnswer("9000", "auth_code=A1");
        bridge.login("3");
        alipayAnswers();
        // The callback passes the result string through unchanged, together with the login type.
        assertEquals("loginCallback('3','auth_code=A1')", lastJs(activity));
    }

    @Test
    public void qqLoginStartsQqAndItsAnswerReachesTheListener() {
        // Type "2" starts QQ's login activity for result once posted work has run.
        bridge.login("2");
        idle();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", login.getComponent().getPackageName());

        // A result with a key_response extra is handled as success, and the listener logs it under
        // the tag "login".
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"openid\":\"q1\"}"));
        assertEquals("QQ.onComplete:{\"openid\":\"q1\"}", ShadowLog.getLogsForTag("login").get(0).msg);

        // A result without key_response ends in a failure toast.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqMomentsAndWeiboSharesReachTheirReceivers() {
        // Collects every intent delivered to the receiver, in order of arrival.
        final List<Intent> shares = new ArrayList<>();
        IntentFilter filter = new IntentFilter("qq_share");
        filter.addAction("weibo_share");
        // getInstance returns the same manager the app uses; the runner clears its singleton
        // before each test, so no receiver from another test is left.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shares.add(intent);
            }
        }, filter);
        // Share types "4" and "5" are handed off as local broadcasts.
        bridge.share("{\"type\":\"4\",\"content\":\"a\"}");
        bridge.share("{\"type\":\"5\",\"content\":\"b\"}");
        // Local broadcasts are delivered through the main looper, so nothing arrives until idle.
        idle();
        assertEquals(2, shares.size());
        // Type "4" reaches the receiver with share_type 2.
        assertEquals(2, shares.get(0).getIntExtra("share_type", 0));
        assertEquals("weibo_share", shares.get(1).getAction());
        assertEquals("b", shares.get(1).getStringExtra("share_content"));
    }

    @Test
    public void unknownTypesAreRefused() {
        // Type "9" matches no login or pay path, and each refusal shows its own toast.
        bridge.login("9");
        assertEquals("不支持的登录类型", ShadowToast.getTextOfLatestToast());
        bridge.pay("{}", "9");
        assertEquals("不支持的支付类型", ShadowToast.getTextOfLatestToast());
    }
}
