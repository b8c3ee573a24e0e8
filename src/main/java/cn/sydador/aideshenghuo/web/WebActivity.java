/*
 * Hosts a local web app in an AgentWeb view and connects it to native features through local
 * broadcasts. Each broadcast action (login, share, pay, location, scanning) starts a native flow
 * such as Alipay auth, QQ login or a QR scan. Results come back to the page through JavaScript
 * calls such as loginCallback, payCallback, setQrcode and setRemark. Scan results arrive in
 * onActivityResult, which uses the scanMode and remarkId fields set when the scan began. Receivers
 * are registered in onCreate and unregistered in onDestroy, and AgentWeb follows the activity's
 * pause, resume and destroy.
 */
package cn.sydador.aideshenghuo.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sydador.aideshenghuo.R;
import cn.sydador.aideshenghuo.alipay.AlipayHelper;
import cn.sydador.aideshenghuo.bridge.HybridBridge;
import cn.sydador.aideshenghuo.client.MiddlewareChromeClient;
import cn.sydador.aideshenghuo.client.MiddlewareWebViewClient;
import cn.sydador.aideshenghuo.location.LocationHelper;
import cn.sydador.aideshenghuo.social.QqLoginHelper;
import cn.sydador.aideshenghuo.util.MainThreadExecutor;
import cn.sydador.aideshenghuo.util.PrefsUtil;

import com.alipay.sdk.app.AuthTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

public class WebActivity extends AppCompatActivity {

    private AgentWeb agentWeb;
    /**
     * Set by the first back press and cleared 2000 ms later. A second press while it is true
     * finishes the activity.
     */
    private boolean exitArmed;
    /**
     * Records which kind of scan is in progress so onActivityResult knows where to send the
     * result. 1 is a plain QR scan sent to setQrcode, and 2 is a remark scan sent to setRemark.
     */
    private int scanMode = 1;
    /**
     * The id taken from the last app_remark broadcast, passed back with the scanned content in
     * remark mode.
     */
    private String remarkId = "";

    /**
     * Shared by the QQ login call and by onActivityResult. Only errors reach the user, as a toast;
     * completion and cancel are only logged.
     */
    private IUiListener qqAuthListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Log.e("login", "QQ.onComplete:" + response.toString());
        }

        @Override
        public void onError(UiError error) {
            Log.e("login", "QQ.onError:" + error.errorDetail);
            Toast.makeText(WebActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Log.e("login", "QQ.onCancel:取消");
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Prints page console output to logcat, which makes page scripts easier to debug.
            Log.e("web", "console:" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    };

    private BroadcastReceiver wxLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_login".equals(intent.getAction())) {
                boolean loginStatus = intent.getBooleanExtra("login_status", false);
                // Success calls loginCallback with "1" and the WeChat code. A failed status, or a
                // broadcast that arrives before agentWeb is set, shows the failure toast.
                if (loginStatus && agentWeb != null) {
                    String code = intent.getStringExtra("login_code");
                    agentWeb.getJsAccessEntrace().quickCallJs("loginCallback", "1", code);
                } else {
                    Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private BroadcastReceiver wxShareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_share".equals(intent.getAction())) {
                boolean shareStatus = intent.getBooleanExtra("share_status", false);
                if (shareStatus) {
                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A true pay_status calls payCallback with no arguments; otherwise a failure toast is
            // shown.
            if ("wx_pay".equals(intent.getAction())) {
                boolean payStatus = intent.getBooleanExtra("pay_status", false);
                if (payStatus) {
                    agentWeb.getJsAccessEntrace().quickCallJs("payCallback");
                } else {
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private BroadcastReceiver aliPayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ali_pay".equals(intent.getAction())) {
                String payInfo = intent.getStringExtra("pay_code");
                if (!TextUtils.isEmpty(payInfo)) {
                    // Only a non-empty pay_code string is handed to AlipayHelper, and the helper's
                    // result decides between payCallback and the failure toast.
                    AlipayHelper.pay(WebActivity.this, payInfo, new AlipayHelper.PayCallback() {

                        @Override
                        public void onResult(boolean payStatus, String msg) {
                            if (payStatus) {
                                agentWeb.getJsAccessEntrace().quickCallJs("payCallback");
                            } else {
                                Toast.makeText(WebActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private BroadcastReceiver aliLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ali_login".equals(intent.getAction())) {
                final String code = intent.getStringExtra("login_code");
                // authV2 runs on a new thread rather than the thread that delivers the broadcast.
                // The WebView is reached only from the main thread, through MainThreadExecutor.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AuthTask task = new AuthTask(WebActivity.this);
                        Map<String, String> result = task.authV2(code, true);
                        String status = result.get("resultStatus");
                        // Only the status "9000" forwards the auth result; any other status makes
                        // no JavaScript call.
                        if ("9000".equals(status)) {
                            final String authInfo = result.get("result");
                            MainThreadExecutor.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The "3" marks this as Alipay in the shared loginCallback,
                                    // next to "1" for WeChat.
                                    agentWeb.getJsAccessEntrace().quickCallJs("loginCallback", "3", authInfo);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    };

    private BroadcastReceiver baiduLocationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("bd_location".equals(intent.getAction())) {
                // bd_location and location both run the same address request against the current
                // AgentWeb.
                LocationHelper.requestAddress(agentWeb);
            }
        }
    };

    private BroadcastReceiver qqLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("qq_login".equals(intent.getAction())) {
                QqLoginHelper.login(WebActivity.this, qqAuthListener);
            }
        }
    };

    private BroadcastReceiver qqShareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("qq_share".equals(intent.getAction())) {

            }
        }
    };

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("location".equals(intent.getAction())) {
                LocationHelper.requestAddress(agentWeb);
            }
        }
    };

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("app_scan".equals(intent.getAction())) {
                // Both scan branches set up a QR-only scan with camera 0 and a beep; only the
                // remark branch also keeps the id.
                IntentIntegrator scanIntegrator = new IntentIntegrator(WebActivity.this);
                scanIntegrator.setDesiredBarcodeFormats(new String[]{"QR_CODE"});
                scanIntegrator.setCameraId(0);
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.initiateScan();
                scanMode = 1;
            } else if ("app_remark".equals(intent.getAction())) {
                remarkId = intent.getStringExtra("id");
                IntentIntegrator scanIntegrator = new IntentIntegrator(WebActivity.this);
                scanIntegrator.setDesiredBarcodeFormats(new String[]{"QR_CODE"});
                scanIntegrator.setCameraId(0);
                scanIntegrator.setBeepEnabled(true);
                // Setting scanMode after initiateScan is harmless, because the result only arrives
                // later in onActivityResult.
                scanMode = 2;
                scanIntegrator.initiateScan();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ViewGroup container = findViewById(R.id.web_container);
        // Receivers are registered before AgentWeb is built, so a broadcast can arrive while
        // agentWeb is still null.
        registerReceivers();
        agentWeb = AgentWeb.with(WebActivity.this)
            .setAgentWebParent(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(getResources().getColor(android.R.color.holo_blue_dark), 2)
            .setWebViewClient(webViewClient)
            .setWebChromeClient(webChromeClient)
            .useMiddlewareWebClient(new MiddlewareWebViewClient())
            .useMiddlewareWebChrome(new MiddlewareChromeClient())
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .createAgentWeb()
            .ready()
            .go(getIndexUrl());
        // Makes a HybridBridge instance visible to page JavaScript under the name MarsJsBridge.
        agentWeb.getJsInterfaceHolder().addJavaObject("MarsJsBridge", new HybridBridge());
        // Remote debugging of web contents is enabled only when the app is a debuggable build.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private void registerReceivers() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        // One filter holding all eleven actions is shared by every receiver. Each receiver
        // therefore gets every broadcast and must check the action itself. For example, wx_pay
        // reaches scanReceiver too, which ignores it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_login");    // 微信登录
        filter.addAction("qq_login");   // QQ登录
        filter.addAction("wx_share");   // 微信分享
        filter.addAction("qq_share");   // QQ分享
        filter.addAction("wx_pay");     // 微信支付
        filter.addAction("ali_pay");    // 支付宝支付
        filter.addAction("ali_login");  // 支付宝登录
        filter.addAction("bd_location");    // 百度地图定位
        filter.addAction("location");       // 定位
        filter.addAction("app_scan");       // 开始扫描
        filter.addAction("app_remark");     // 备注扫描

        // Ten receivers handle eleven actions: scanReceiver covers both app_scan and app_remark.
        // The same ten are unregistered in onDestroy.
        broadcastManager.registerReceiver(wxLoginReceiver, filter);
        broadcastManager.registerReceiver(wxShareReceiver, filter);
        broadcastManager.registerReceiver(wxPayReceiver, filter);
        broadcastManager.registerReceiver(aliPayReceiver, filter);
        broadcastManager.registerReceiver(aliLoginReceiver, filter);
        broadcastManager.registerReceiver(baiduLocationReceiver, filter);
        broadcastManager.registerReceiver(qqLoginReceiver, filter);
        broadcastManager.registerReceiver(qqShareReceiver, filter);
        broadcastManager.registerReceiver(locationReceiver, filter);
        broadcastManager.registerReceiver(scanReceiver, filter);
    }

    private String getIndexUrl() {
        int appVersion = PrefsUtil.getInt("version", 1);
        // A stored version above 1 loads the web app from the app's cache directory. A missing key
        // defaults to 1 and uses the bundled asset copy. For example, version 3 opens
        // cache/webApp/index.html, while version 1 opens android_asset/webApp/index.html.
        if (appVersion > 1) {
            return "file:///data/data/cn.sydador.aideshenghuo/cache/webApp/index.html";
        }
        return "file:///android_asset/webApp/index.html";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AgentWeb is destroyed together with the activity so the WebView does not outlive it.
        agentWeb.getWebLifeCycle().onDestroy();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Each receiver registered in registerReceivers is removed here, so no broadcast reaches a
        // destroyed activity.
        broadcastManager.unregisterReceiver(wxLoginReceiver);
        broadcastManager.unregisterReceiver(wxShareReceiver);
        broadcastManager.unregisterReceiver(wxPayReceiver);
        broadcastManager.unregisterReceiver(aliPayReceiver);
        broadcastManager.unregisterReceiver(aliLoginReceiver);
        broadcastManager.unregisterReceiver(baiduLocationReceiver);
        broadcastManager.unregisterReceiver(qqLoginReceiver);
        broadcastManager.unregisterReceiver(qqShareReceiver);
        broadcastManager.unregisterReceiver(locationReceiver);
        broadcastManager.unregisterReceiver(scanReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key that AgentWeb handles is consumed here. Any other key goes to the default activity
        // handling, which is where back presses reach onBackPressed.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // login QQ
        Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);
        // Besides the general dispatch above, this exact request and result code pair is also
        // passed to handleResultData with the same listener.
        if (requestCode == 10100 && resultCode == 11101) {
            Tencent.handleResultData(data, qqAuthListener);
        }
        // scan
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns non-null only for scanner results, so other results skip
        // this block. Empty content, such as a cancelled scan, shows the failure toast.
        if (scanResult != null) {
            String content = scanResult.getContents();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("wh", "type::" + scanMode + ",content::" + content);
                // Mode 1 sends only the content to setQrcode; mode 2 sends the content together
                // with remarkId to setRemark.
                if (scanMode == 1) {
                    agentWeb.getJsAccessEntrace().quickCallJs("setQrcode", content);
                } else if (scanMode == 2) {
                    agentWeb.getJsAccessEntrace().quickCallJs("setRemark", content, remarkId);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms finish the activity. A single press only arms exit and shows
        // a hint, and the arm expires after the delay.
        if (exitArmed) {
            finish();
        } else {
            exitArmed = true;
            Toast.makeText(this, "再按一次返回退出", Toast.LENGTH_SHORT).show();
            // The reset is posted to the decor view, so it runs on the main thread after 2000 ms.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitArmed = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AgentWeb follows the activity's pause and resume, which pauses and resumes the web
        // content along with the screen.
        agentWeb.getWebLifeCycle().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        agentWeb.getWebLifeCycle().onResume();
    }
}
