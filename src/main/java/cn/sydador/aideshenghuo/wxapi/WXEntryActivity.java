/*
 * Receives WeChat SDK callbacks delivered to this activity and turns them into local broadcasts
 * for the rest of the app. Both onCreate and onNewIntent hand the current intent to the shared API
 * from WeChatHelper, which calls back onResp. onResp matches the response's transaction tag to
 * build either a "wx_login" or a "wx_share" broadcast, then closes the activity.
 */
package cn.sydador.aideshenghuo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.sydador.aideshenghuo.social.WeChatHelper;
import cn.sydador.aideshenghuo.util.AppContext;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatHelper.getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent makes getIntent() return this newer delivery, so the handleIntent call below
        // reads it rather than the original launch intent.
        setIntent(intent);
        WeChatHelper.getApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getApplication());
        Intent intent = new Intent();

        if ("wx_login_transaction".equals(resp.transaction)) {
            intent.setAction("wx_login");
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast assumes a response tagged as the login transaction is a SendAuth.Resp;
                // its code becomes the login_code extra.
                String code = ((SendAuth.Resp)resp).code;
                intent.putExtra("login_status", true);
                intent.putExtra("login_code", code);
            } else {
                intent.putExtra("login_status", false);
                // On failure login_code carries the error code as text (errCode -2 becomes "-2"),
                // so receivers must check login_status before treating it as an auth code.
                intent.putExtra("login_code",String.valueOf(resp.errCode));
            }

            localBroadcastManager.sendBroadcast(intent);

        } else if ("wx_share_transaction".equals(resp.transaction)) {

            Log.e("wx", resp.errCode + "," + resp.errStr);

            intent.setAction("wx_share");
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra("share_status", true);
            } else {
                intent.putExtra("share_status", false);
            }

            localBroadcastManager.sendBroadcast(intent);

        }
        // Every response ends the activity, including ones with an unmatched transaction tag,
        // which send no broadcast.
        finish();
    }
}
