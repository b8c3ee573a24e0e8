/*
 * Receives WeChat payment results and reports them to the app as a "wx_pay" local broadcast
 * carrying a boolean pay_status. Launch intents and re-delivered intents both go through the
 * shared API's handleIntent, which calls onResp.
 */
package cn.sydador.aideshenghuo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.sydador.aideshenghuo.social.WeChatHelper;
import cn.sydador.aideshenghuo.util.AppContext;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        WeChatHelper.getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the latest delivery.
        setIntent(intent);
        WeChatHelper.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A broadcast goes out only when the response is a pay command and is tagged with the pay
        // transaction; any other response is dropped without notice.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if ("wx_pay_transaction".equals(baseResp.transaction)) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getApplication());
                Intent intent = new Intent("wx_pay");

                // Any errCode other than ERR_OK maps to false; the code itself is not forwarded.
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    intent.putExtra("pay_status", true);
                } else {
                    intent.putExtra("pay_status", false);
                }

                localBroadcastManager.sendBroadcast(intent);

            }
        }
        // finish runs for every response, matched or not.
        finish();
    }
}
