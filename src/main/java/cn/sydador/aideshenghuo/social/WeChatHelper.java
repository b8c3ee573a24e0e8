/*
 * Wraps one WeChat SDK IWXAPI object, built and registered by init, behind a lazily created
 * singleton. init must run before getInstance or getApi, which otherwise throw
 * IllegalStateException. Login, payment and the two share methods each fill in a request object
 * and hand it to sendReq. Payment and mini program sharing first parse their argument as a JSON
 * object string. Each request kind carries its own fixed transaction string.
 */
package cn.sydador.aideshenghuo.social;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import cn.sydador.aideshenghuo.util.AppContext;

public class WeChatHelper {
    private static WeChatHelper instance;
    private IWXAPI wxApi;

    private WeChatHelper(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Checked twice so the common path skips the lock; only the first context is used and later
     * calls change nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (WeChatHelper.class) {
                if (instance == null) {
                    instance = new WeChatHelper(context);
                }
            }
        }
    }

    public static WeChatHelper getInstance() {
        if (instance == null) throw new IllegalStateException("should call init first.");
        return instance;
    }

    public static IWXAPI getApi(){
        if (instance == null) throw new IllegalStateException("should call init first.");
        return instance.wxApi;
    }

    /**
     * Asks WeChat for authorization with the user-info scope; nothing is returned here and the
     * result of sendReq is not checked.
     */
    public void sendLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "marketcheck"; // 验证信息

        req.transaction = "wx_login_transaction";
        wxApi.sendReq(req);
    }

    /**
     * Expects a JSON object string whose keys map onto PayReq fields; unparseable input shows a
     * toast through AppContext and sends nothing, so AppContext.init must have run.
     */
    public void pay(String param) {
        JSONObject json = null;
        try {
            json = new JSONObject(param);
        } catch (JSONException e) {
            Toast.makeText(AppContext.getApplication(), "支付出现异常", Toast.LENGTH_SHORT).show();
            return;
        }

        PayReq request = new PayReq();
        // optString yields an empty string for a missing key, so absent fields are sent empty
        // instead of failing.
        request.appId = json.optString("appid");
        request.partnerId = json.optString("partnerid");
        request.prepayId = json.optString("prepayid");
        request.packageValue = json.optString("package");
        request.nonceStr = json.optString("noncestr");
        // The timestamp is read as a number and turned back into text; e.g. {"timestamp":12345}
        // gives "12345", and a missing or non-numeric value gives "0".
        request.timeStamp = String.valueOf(json.optLong("timestamp"));
        request.sign = json.optString("sign");

        request.transaction = "wx_pay_transaction";
        wxApi.sendReq(request);
    }

    /**
     * 分享文字
     * @param scene 分享场景, 1 朋友圈, 2 朋友
     * @param content 文本内容
     */
    public void shareText(String scene, String content) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "wx_share_transaction";
        req.message = msg;

        // Scene codes are strings: "1" targets the timeline and "2" a chat session; any other
        // value, null included, sends nothing.
        if ("1".equals(scene)) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // 调用api接口，发送数据到微信
            wxApi.sendReq(req);
        }
        else if ("2".equals(scene)) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // 调用api接口，发送数据到微信
            wxApi.sendReq(req);
        }
    }

    /**
     * Shares a release-type mini program to a chat session; path, img and description come from
     * the JSON argument, while the link, program id and title are fixed.
     */
    public void shareMiniProgram(String param) {
        JSONObject json = null;
        try {
            json = new JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure leaves json null, so the method returns after printing the stack trace,
        // without sending.
        if (json == null) return;

        String path = json.optString("path", "");
        String imgStr = json.optString("img", "");
        String description = json.optString("description");

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com";
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";
        miniProgramObj.path = path;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = "示例应用";
        msg.description = description;
        // img must be Base64 text; Android's decoder throws IllegalArgumentException on malformed
        // input, and that propagates out of this method.
        msg.thumbData = decodeThumb(imgStr);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "wx_share_transaction";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private byte[] decodeThumb(String imgStr) {
        return Base64.decode(imgStr, Base64.DEFAULT);
    }
}
