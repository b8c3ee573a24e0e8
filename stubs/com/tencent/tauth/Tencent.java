/*
 * Stand-in for the QQ open SDK's client (not served), a sign-in service: login starts the QQ
 * app's login for a result, and the result that comes back to the activity goes to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The QQ app signs in for this app id and scope. */
    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent().setClassName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity")
                .putExtra("client_id", appId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            // With no QQ app this reports an error, whereas the QQ SDK falls back to a web login.
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) return false;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            handleResultData(data, listener);
        }
        return true;
    }

    /** Hands the answer in data's key_response to onComplete, or its error to onError. */
    public static void handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response != null) {
            // A String reaches onComplete here; the QQ SDK hands over a JSONObject.
            listener.onComplete(response);
        } else {
            listener.onError(new UiError(-6, "no response", data == null ? "" : data.getStringExtra("key_error_detail")));
        }
    }
}
