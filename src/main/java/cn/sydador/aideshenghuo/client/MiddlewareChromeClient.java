/*
 * Logs page load progress and JavaScript alerts for an AgentWeb middleware chain, then hands each
 * event to the base class so its default handling still runs.
 */
package cn.sydador.aideshenghuo.client;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.just.agentweb.MiddlewareWebChromeBase;

public class MiddlewareChromeClient extends MiddlewareWebChromeBase
{
	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		super.onProgressChanged(view, newProgress);
		Log.i("wv", "onProgressChanged:");
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		Log.i("wv", "onJsAlert:" + url);
		return super.onJsAlert(view, url, message, result);
	}
}
