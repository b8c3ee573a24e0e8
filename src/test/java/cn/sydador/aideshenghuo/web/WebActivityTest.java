package cn.sydador.aideshenghuo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sydador.aideshenghuo.AppTestRunner;
import cn.sydador.aideshenghuo.R;
import cn.sydador.aideshenghuo.bridge.HybridBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class WebActivityTest {

    static WebView webView(WebActivity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.web_container);
        return (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void loadsTheBundledPageWithTheBridge() {
        WebView webView = webView(Robolectric.setupActivity(WebActivity.class));
        assertEquals("file:///android_asset/webApp/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("MarsJsBridge") instanceof HybridBridge);
    }
}
