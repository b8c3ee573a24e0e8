package cn.sydador.aideshenghuo.social;

import android.app.Activity;

import com.tencent.tauth.b;
import com.tencent.tauth.c;

public class QqLoginHelper {
	private c tencentClient;
	private static QqLoginHelper instance;

	/**
	 * Passes the activity and listener straight to tencentClient.a with a fixed key.
	 */
	public static void login(Activity activity, b listener) {
		instance.tencentClient.a(activity, "qq_key", listener);
	}
}
