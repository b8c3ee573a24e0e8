/*
 * Exposes native actions to page JavaScript; the WebView calls each @JavascriptInterface method on
 * a background thread with string arguments. Most actions are not carried out here. The bridge
 * turns the call into a LocalBroadcastManager intent with an action such as qq_login, ali_pay or
 * app_scan, and nothing happens unless a receiver for that action is registered. WeChat login, pay
 * and share go straight to WeChatHelper. Unknown type codes only show a Toast.
 */
package cn.sydador.aideshenghuo.bridge;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sydador.aideshenghuo.social.WeChatHelper;
import cn.sydador.aideshenghuo.download.ZipDownloader;
import cn.sydador.aideshenghuo.util.AppContext;
import cn.sydador.aideshenghuo.util.AppUtils;
import cn.sydador.aideshenghuo.util.MapNavigator;
import cn.sydador.aideshenghuo.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridBridge {

    public static final String LOGIN_SUCC_FUN = "loginCallback";
    public static final String PAY_SUCC_FUN = "payCallback";
    public static final String QR_SUCC_FUN = "setQrcode";
    public static final String REMARK_SUCC_FUN = "setRemark";

    // 支付
    public static final String TYPE_PAY_WX = "1";
    /**
     * The pay, login and share codes reuse the same strings, so "1" is WeChat pay, WeChat login or
     * WX_MOMENTS share depending on which method receives it.
     */
    public static final String TYPE_PAY_AL = "2";

    // 登录
    public static final String TYPE_LOGIN_WX = "1";
    public static final String TYPE_LOGIN_QQ = "2";
    public static final String TYPE_LOGIN_AL = "3";
    public static final String TYPE_LOGIN_WB = "4";

    // 分享
    public static final String TYPE_SHARE_WX_MOMENTS = "1";
    public static final String TYPE_SHARE_WX_CHAT = "2";
    public static final String TYPE_SHARE_QQ_CHAT = "3";
    public static final String TYPE_SHARE_QQ_MOMENTS = "4";
    public static final String TYPE_SHARE_WB_MOMENTS = "5";
    public static final String TYPE_SHARE_WX_MINI = "6";

    @JavascriptInterface
    public void login(String type) {
        Log.e("js", "JS调起登录，登录类型:" + type);

        // Only WeChat login starts directly. QQ, Alipay and Weibo login send broadcasts with no
        // extras, so their receivers do all the work.
        if (TYPE_LOGIN_WX.equals(type)) {
            WeChatHelper.getInstance().sendLogin();
        } else if (TYPE_LOGIN_QQ.equals(type)) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getApplication());
            Intent intent = new Intent();
            intent.setAction("qq_login");
            localBroadcastManager.sendBroadcast(intent);
        } else if (TYPE_LOGIN_AL.equals(type)) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getApplication());
            Intent intent = new Intent();
            intent.setAction("ali_login");
            localBroadcastManager.sendBroadcast(intent);
        } else if (TYPE_LOGIN_WB.equals(type)) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getApplication());
            Intent intent = new Intent();
            intent.setAction("weibo_login");
            localBroadcastManager.sendBroadcast(intent);
        } else {
            Toast.makeText(AppContext.getApplication(), "不支持的登录类型", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void pay(String payInfo, String type) {
        Log.e("js", "JS调起支付，支付类型:" + type);

        // For WeChat, payInfo goes to WeChatHelper.pay as it is. For Alipay, it travels in the
        // pay_code extra of the ali_pay broadcast.
        if (TYPE_PAY_WX.equals(type)) {
            WeChatHelper.getInstance().pay(payInfo);
        } else if (TYPE_PAY_AL.equals(type)) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getApplication());
            Intent intent = new Intent();
            intent.setAction("ali_pay");
            intent.putExtra("pay_code", payInfo);
            localBroadcastManager.sendBroadcast(intent);
        } else {
            Toast.makeText(AppContext.getApplication(), "不支持的支付类型", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void share(String param) {
        Log.e("js", "JS调起分享:" + param);

        try {
            // param must be a JSON object with fields content and type; a missing field or
            // malformed text throws JSONException and shows the failure Toast. Example:
            // {"content":"hi","type":"3"} sends a qq_share broadcast with share_type 1.
            JSONObject infoObj = new JSONObject(param);
            String content = infoObj.getString("content");
            String type = infoObj.getString("type");

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getApplication());
            Intent intent = new Intent();
            // The content extra is set before the type is checked. It only leaves through the
            // broadcast branches; the WeChat branches pass content directly.
            intent.putExtra("share_content", content);

            if (TYPE_SHARE_WX_MOMENTS.equals(type) || TYPE_SHARE_WX_CHAT.equals(type)) {
                WeChatHelper.getInstance().shareText(type, content);
            } else if (TYPE_SHARE_QQ_CHAT.equals(type)) {
                intent.setAction("qq_share");
                intent.putExtra("share_type", 1);
                localBroadcastManager.sendBroadcast(intent);
            } else if (TYPE_SHARE_QQ_MOMENTS.equals(type)) {
                intent.setAction("qq_share");
                intent.putExtra("share_type", 2);
                localBroadcastManager.sendBroadcast(intent);
            } else if (TYPE_SHARE_WB_MOMENTS.equals(type)) {
                intent.setAction("weibo_share");
                localBroadcastManager.sendBroadcast(intent);
            } else if (TYPE_SHARE_WX_MINI.equals(type)) {
                WeChatHelper.getInstance().shareMiniProgram(content);
            } else {
                Toast.makeText(AppContext.getApplication(), "不支持的分享类型", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(AppContext.getApplication(), "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void setAlias(String alias) {
        Log.e("js", "JS调起设置别名:" + alias);

        // The alias is saved first, so HybridApplication can apply it again on the next start.
        // AppUtils.getMaxCount supplies the sequence number that JPush takes for the call.
        PrefsUtil.putString("alias", alias);
        JPushInterface.setAlias(AppContext.getApplication(), AppUtils.getMaxCount(), alias);
    }

    @JavascriptInterface
    public void cleanAlias(String alias) {
        Log.e("js", "JS调起清楚别名:" + alias);

        // Storing an empty string makes the startup code skip setAlias, because TextUtils.isEmpty
        // treats it the same as a missing value.
        PrefsUtil.putString("alias", "");
        JPushInterface.deleteAlias(AppContext.getApplication(), AppUtils.getMaxCount());
    }

    @JavascriptInterface
    public void checkVersion(String newVersionStr, String md5, String url) {
        Log.e("js", "JS调起版本检测:" + newVersionStr);

        try {
            // The new version is compared with the one stored after the last verified download,
            // which defaults to 1. Example: with 3 stored, "4" starts a ZipDownloader, while "3"
            // does nothing and "abc" ends in the catch with no action.
            int currentVersion = PrefsUtil.getInt("version", 1);
            int newVersion = Integer.parseInt(newVersionStr);
            if (newVersion > currentVersion) {
                Toast.makeText(AppContext.getApplication(), "检测到更新,后台自动更新中...", Toast.LENGTH_SHORT).show();
                // The stored version only rises after ZipDownloader's MD5 check passes, so a
                // failed download is tried again the next time the page calls this.
                ZipDownloader downloader = new ZipDownloader(newVersion, md5);
                downloader.download(url);
            }
        } catch (NumberFormatException n) {

        }
    }

    @JavascriptInterface
    public void navigation(String name, String longitude, String latitude) {
        // If both map packages are installed, the first one checked is used. Latitude is passed
        // before longitude, the reverse of this method's parameter order.
        if (AppUtils.isPackageInstalled(AppContext.getApplication(), "com.autonavi.minimap")) {
            MapNavigator.navigateAmap(latitude, longitude, name);
        } else if (AppUtils.isPackageInstalled(AppContext.getApplication(), "com.baidu.BaiduMap")) {
            MapNavigator.navigateBaidu(latitude, longitude, name);
        } else {
            Toast.makeText(AppContext.getApplication(), "没有找到相关的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void requestAddress() {
        Log.e("js", "获取地址");
        // Nothing is returned here; the location broadcast starts the work, so any answer must
        // reach the page another way.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getApplication());
        Intent intent = new Intent();
        intent.setAction("location");
        localBroadcastManager.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void getQrcode() {
        Log.e("js", "getQrcode");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getApplication());
        Intent intent = new Intent();
        intent.setAction("app_scan");
        localBroadcastManager.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void getRemark(String idStr) {
        Log.e("js", "getRemark:" + idStr);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getApplication());
        Intent intent = new Intent();
        intent.setAction("app_remark");
        intent.putExtra("id", idStr);
        localBroadcastManager.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void exist() {
        Log.e("js", "exist");
        System.exit(0);
    }
}
