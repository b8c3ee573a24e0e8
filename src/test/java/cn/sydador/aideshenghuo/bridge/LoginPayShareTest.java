package cn.sydador.aideshenghuo.bridge;

import static cn.sydador.aideshenghuo.web.WebActivityTest.bridge;
import static cn.sydador.aideshenghuo.web.WebActivityTest.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginPayShareTest {
    private WebActivity activity;
    private HybridBridge bridge;

    @Before
    public void openPage() {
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
        Activity activity = Robolectric.buildActivity(entry).create().get();
        if (activity instanceof WXEntryActivity) {
            ((WXEntryActivity) activity).onResp(resp);
        } else {
            ((WXPayEntryActivity) activity).onResp(resp);
        }
        assertEquals(true, activity.isFinishing());
        idle();
    }

    @Test
    public void weChatLoginEndsInLoginCallbackOrAToast() {
        bridge.login("1");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-7";
        weChatAnswers(WXEntryActivity.class, resp, "wx_login_transaction", BaseResp.ErrCode.ERR_OK);
        assertEquals("loginCallback('1','wx-code-7')", lastJs(activity));

        weChatAnswers(WXEntryActivity.class, new SendAuth.Resp(), "wx_login_transaction", BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatPayEndsInPayCallbackOrAToast() {
        bridge.pay("not json", "1");
        assertEquals("支付出现异常", ShadowToast.getTextOfLatestToast());

        bridge.pay("{\"appid\":\"wx1\",\"prepayid\":\"p1\",\"timestamp\":42}", "1");
        weChatAnswers(WXPayEntryActivity.class, new PayResp(), "wx_pay_transaction", BaseResp.ErrCode.ERR_OK);
        assertEquals("payCallback()", lastJs(activity));

        weChatAnswers(WXPayEntryActivity.class, new PayResp(), "wx_pay_transaction", BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatShareShowsItsOutcome() {
        bridge.share("{\"type\":\"1\",\"content\":\"hello\"}");
        weChatAnswers(WXEntryActivity.class, new SendMessageToWX.Resp(), "wx_share_transaction", BaseResp.ErrCode.ERR_OK);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        bridge.share("{\"type\":\"2\",\"content\":\"hello\"}");
        bridge.share("{\"type\":\"6\",\"content\":\"{\\\"path\\\":\\\"pages/a\\\",\\\"img\\\":\\\"AAEC\\\"}\"}");
        weChatAnswers(WXEntryActivity.class, new SendMessageToWX.Resp(), "wx_share_transaction", BaseResp.ErrCode.ERR_SENT_FAILED);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        bridge.share("{\"type\":\"9\",\"content\":\"hello\"}");
        assertEquals("不支持的分享类型", ShadowToast.getTextOfLatestToast());
        bridge.share("not json");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayPayEndsInPayCallbackOnlyWhenPaid() {
        bridge.pay("order=1", "2");
        idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(lastJs(activity));

        PayTask.setAnswer("9000", "paid");
        bridge.pay("order=1", "2");
        idle();
        assertEquals("payCallback()", lastJs(activity));

        ShadowToast.reset();
        bridge.pay("", "2");
        idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayLoginEndsInLoginCallbackOnlyOn9000() {
        bridge.login("3");
        idle();
        assertNull(lastJs(activity));

        AuthTask.setAnswer("9000", "auth_code=A1");
        bridge.login("3");
        idle();
        assertEquals("loginCallback('3','auth_code=A1')", lastJs(activity));
    }

    @Test
    public void qqLoginStartsQqAndItsAnswerReachesTheListener() {
        bridge.login("2");
        idle();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", login.getComponent().getPackageName());

        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"openid\":\"q1\"}"));
        assertEquals("QQ.onComplete:{\"openid\":\"q1\"}", ShadowLog.getLogsForTag("login").get(0).msg);

        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownTypesAreRefused() {
        bridge.login("9");
        assertEquals("不支持的登录类型", ShadowToast.getTextOfLatestToast());
        bridge.pay("{}", "9");
        assertEquals("不支持的支付类型", ShadowToast.getTextOfLatestToast());
    }
}
