/*
 * Stand-in for AgentWeb's middleware WebViewClient (AgentWeb is not served): every call is passed
 * on to the next client in the chain.
 */
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Four calls pass on; others, like onReceivedError, get WebViewClient's defaults, unlike
 * AgentWeb's, which forwards them.
 */
public class MiddlewareWebClientBase extends WebViewClient {
    private WebViewClient next = new WebViewClient();

    void setNext(WebViewClient next) {
        this.next = next;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return next.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return next.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        next.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        next.onPageFinished(view, url);
    }
}
