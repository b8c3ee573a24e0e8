/*
 * Stand-in for AgentWeb's DefaultWebClient (AgentWeb is not served): the last middleware before
 * the activity's client. With DISALLOW a link that is not a web page is neither loaded nor handed
 * to another app.
 */
package com.just.agentweb;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class DefaultWebClient extends MiddlewareWebClientBase {

    public enum OpenOtherPageWays {
        DISALLOW
    }

    private final OpenOtherPageWays openOtherPageWays;

    DefaultWebClient(OpenOtherPageWays openOtherPageWays) {
        this.openOtherPageWays = openOtherPageWays;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (openOtherPageWays == OpenOtherPageWays.DISALLOW && !url.matches("(?i)(https?|file|about|javascript|data):.*")) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }
}
