package cn.sydador.aideshenghuo.social;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QqLoginHelper {
	private Tencent tencentClient;
	private static QqLoginHelper instance;

	private QqLoginHelper(Context context) {
		tencentClient = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}

	/**
	 * The first context wins and later calls are ignored.
	 */
	public static synchronized void init(Context context) {
		if (instance == null) instance = new QqLoginHelper(context);
	}

	/**
	 * Passes the activity and listener straight to tencentClient.login with a fixed key.
	 */
	public static void login(Activity activity, IUiListener listener) {
		instance.tencentClient.login(activity, "qq_key", listener);
	}
}
