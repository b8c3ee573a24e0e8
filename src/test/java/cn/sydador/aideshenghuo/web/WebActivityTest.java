/*
 * Robolectric tests that set up WebActivity and check its page loading, link handling, back key
 * and map navigation bridge. The static helpers find the WebView that AgentWeb placed in the
 * layout and read the bridge and the last script from its shadow. Each test then drives the page
 * through client calls, key events or bridge calls. It reads the outcome from Robolectric shadows:
 * loaded URLs, toasts, started intents and finishing state.
 */
package cn.sydador.aideshenghuo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sydador.aideshenghuo.AppTestRunner;
import cn.sydador.aideshenghuo.R;
import cn.sydador.aideshenghuo.bridge.HybridBridge;
import cn.sydador.aideshenghuo.client.MiddlewareChromeClient;
import cn.sydador.aideshenghuo.client.MiddlewareWebViewClient;
import cn.sydador.aideshenghuo.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class WebActivityTest {

    /**
     * Child 0 of web_container is the frame AgentWeb adds, and that frame's child 0 is the WebView
     * because it is added before the progress bar; changing either order breaks these casts.
     */
    public static WebView webView(WebActivity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.web_container);
        return (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    public static HybridBridge bridge(WebActivity activity) {
        return (HybridBridge) shadowOf(webView(activity)).getJavascriptInterface("MarsJsBridge");
    }

    public static String lastJs(WebActivity activity) {
        // AgentWeb's callJs and quickCallJs both go through evaluateJavascript, so this gives the
        // newest script, e.g. f('a','b') after quickCallJs("f", "a", "b").
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    @Test
    public void loadsTheBundledPageUntilANewerBundleIsInstalled() {
        WebView webView = webView(Robolectric.setupActivity(WebActivity.class));
        assertEquals("file:///android_asset/webApp/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("MarsJsBridge") instanceof HybridBridge);
        assertTrue(shadowOf(webView).getWebViewClient() instanceof MiddlewareWebViewClient);
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof MiddlewareChromeClient);

        // Storing a version of 2 switches the page to the copy under the app's cache folder; a new
        // activity is set up so the value is in place before its page loads.
        PrefsUtil.putInt("version", 2);
        webView = webView(Robolectric.setupActivity(WebActivity.class));
        assertEquals("file:///data/data/cn.sydador.aideshenghuo/cache/webApp/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksLoadInThePageAndOtherAppsStayClosed() {
        WebView webView = webView(Robolectric.setupActivity(WebActivity.class));
        // True together with the new URL being loaded means the chain loads web links into this
        // WebView itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.example/list"));
        assertEquals("https://m.example/list", shadowOf(webView).getLastLoadedUrl());

        // A dial link and another app's scheme are both consumed: true comes back, the page keeps
        // the earlier URL and no activity starts.
        for (String url : new String[]{"tel:10086", "weixin://dl/scan"}) {
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        }
        assertEquals("https://m.example/list", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInThePageThenLeavesOnTheSecondPress() {
        WebActivity activity = Robolectric.setupActivity(WebActivity.class);
        shadowOf(webView(activity)).setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView(activity)).setCanGoBack(false);
        pressBack(activity);
        assertEquals("再按一次返回退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Both halves are sent so back handling fires whether it listens on key down or, as Activity's
     * default does, on key up.
     */
    private static void pressBack(WebActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void navigationOpensAmapElseBaiduElseSaysNoApp() {
        HybridBridge bridge = bridge(Robolectric.setupActivity(WebActivity.class));
        // The arguments are name, longitude and latitude; with no map app installed only the toast
        // appears.
        bridge.navigation("Tiananmen", "116.397", "39.909");
        assertEquals("没有找到相关的应用", ShadowToast.getTextOfLatestToast());

        install("com.baidu.BaiduMap");
        bridge.navigation("Tiananmen", "116.397", "39.909");
        // getNextStartedActivity removes the intent from Robolectric's queue, so each read sees
        // the one from the call just made.
        Intent baidu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // Baidu's URI puts latitude first: longitude 116.397 and latitude 39.909 give
        // latlng:39.909,116.397.
        assertTrue(baidu.getDataString().startsWith("baidumap://map/direction?destination=latlng:39.909,116.397|name:Tiananmen"));

        // With Baidu still installed, adding Amap makes Amap the choice, with dlat and dlon as
        // separate parameters.
        install("com.autonavi.minimap");
        bridge.navigation("Tiananmen", "116.397", "39.909");
        Intent amap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertTrue(amap.getDataString().startsWith("amapuri://route/plan/?dlat=39.909&dlon=116.397&dname=Tiananmen"));
        assertTrue((amap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Registering a PackageInfo with the shadow package manager is enough for package lookups to
     * find the app.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
