/*
 * Stand-in for AgentWeb's middleware WebChromeClient (AgentWeb is not served): every call is
 * passed on to the next client in the chain.
 */
package com.just.agentweb;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Four calls pass on; others, like onJsConfirm, get WebChromeClient's defaults, unlike AgentWeb's,
 * which forwards them too.
 */
public class MiddlewareWebChromeBase extends WebChromeClient {
    private WebChromeClient next = new WebChromeClient();

    void setNext(WebChromeClient next) {
        this.next = next;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        next.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        next.onReceivedTitle(view, title);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return next.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return next.onConsoleMessage(consoleMessage);
    }
}
