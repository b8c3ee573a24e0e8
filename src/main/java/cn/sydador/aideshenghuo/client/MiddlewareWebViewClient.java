/*
 * Logs each URL an AgentWeb page is about to load, with a running call number, and leaves the
 * override decision to the base class.
 */
package cn.sydador.aideshenghuo.client;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.just.agentweb.MiddlewareWebClientBase;

public class MiddlewareWebViewClient extends MiddlewareWebClientBase
{
	/**
	 * Static, so every instance and both overloads share one counter; the post-increment logs 1 on
	 * the first call, then 2, and so on.
	 */
	private static int count = 1;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Log.i("wv", "MiddlewareWebViewClient -- >  shouldOverrideUrlLoading:" + url + "  c:" + count++);
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
	{
		Log.i("wv", "MiddlewareWebViewClient -- >  shouldOverrideUrlLoading:" + request.getUrl().toString() + "  c:" + count++);
		return super.shouldOverrideUrlLoading(view, request);
	}

}
