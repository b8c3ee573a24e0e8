/*
 * Stand-in for the AgentWeb library, which no registry serves: a real android.webkit.WebView in
 * the given parent with a thin progress bar, the middleware clients in front of the activity's
 * clients, and the JavaScript helpers that the app calls.
 */
package com.just.agentweb;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    private final FrameLayout frame;
    private final WebView webView;

    private AgentWeb(final Builder builder) {
        frame = new FrameLayout(builder.activity);
        webView = new WebView(builder.activity);
        webView.getSettings().setJavaScriptEnabled(true);
        final ProgressBar indicator = new ProgressBar(builder.activity, null, android.R.attr.progressBarStyleHorizontal);
        indicator.setProgressTintList(ColorStateList.valueOf(builder.indicatorColor));
        int height = (int) (builder.indicatorHeight * builder.activity.getResources().getDisplayMetrics().density);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        frame.addView(indicator, new FrameLayout.LayoutParams(-1, height));
        builder.parent.addView(frame, builder.params);

        DefaultWebClient defaultWebClient = new DefaultWebClient(builder.openOtherPageWays);
        defaultWebClient.setNext(builder.webViewClient);
        MiddlewareWebChromeBase indicatorClient = new MiddlewareWebChromeBase() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                indicator.setProgress(newProgress);
                indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                super.onProgressChanged(view, newProgress);
            }
        };
        indicatorClient.setNext(builder.webChromeClient);
        webView.setWebViewClient(chain(builder.middlewareWebClient, defaultWebClient));
        webView.setWebChromeClient(chain(builder.middlewareWebChrome, indicatorClient));
    }

    private static WebViewClient chain(MiddlewareWebClientBase middleware, WebViewClient next) {
        if (middleware == null) return next;
        middleware.setNext(next);
        return middleware;
    }

    private static WebChromeClient chain(MiddlewareWebChromeBase middleware, WebChromeClient next) {
        if (middleware == null) return next;
        middleware.setNext(next);
        return middleware;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public class JsInterfaceHolder {
        public void addJavaObject(String name, Object object) {
            webView.addJavascriptInterface(object, name);
        }
    }

    public class JsAccessEntrace {
        public void callJs(String js) {
            webView.evaluateJavascript(js, null);
        }

        /** Calls name('a1','a2',...) in the page. */
        public void quickCallJs(String name, String... args) {
            StringBuilder js = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                js.append(i == 0 ? "'" : ",'").append(args[i]).append('\'');
            }
            callJs(js.append(')').toString());
        }
    }

    public class WebLifeCycle {
        /**
         * Only the WebView pauses here; AgentWeb's own lifecycle also pauses and resumes the
         * WebView's timers.
         */
        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            frame.removeView(webView);
            webView.destroy();
        }
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private int indicatorColor;
        private int indicatorHeight;
        private WebViewClient webViewClient = new WebViewClient();
        private WebChromeClient webChromeClient = new WebChromeClient();
        private MiddlewareWebClientBase middlewareWebClient;
        private MiddlewareWebChromeBase middlewareWebChrome;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        /** height in dp */
        public Builder useDefaultIndicator(int color, int height) {
            indicatorColor = color;
            indicatorHeight = height;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        public Builder useMiddlewareWebClient(MiddlewareWebClientBase middleware) {
            middlewareWebClient = middleware;
            return this;
        }

        public Builder useMiddlewareWebChrome(MiddlewareWebChromeBase middleware) {
            middlewareWebChrome = middleware;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openOtherPageWays = ways;
            return this;
        }

        public Builder createAgentWeb() {
            return this;
        }

        public Builder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            AgentWeb agentWeb = new AgentWeb(this);
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
