package cn.sydador.aideshenghuo.social;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QqLoginHelper {
	private Tencent tencentClient;
	private static QqLoginHelper instance;

	/**
	 * Passes the activity and listener straight to tencentClient.a with a fixed key.
	 */
	public static void login(Activity activity, IUiListener listener) {
		instance.tencentClient.a(activity, "qq_key", listener);
	}
}
