/*
 * Stand-in for the JPush push service, which no registry serves: it keeps the settings and the
 * alias that it is given. Pushes reach the app as the broadcasts
 * cn.jpush.android.intent.NOTIFICATION_RECEIVED and NOTIFICATION_OPENED.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;
    private static BasicPushNotificationBuilder notificationBuilder;
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) Log.d("JPush", "init " + context.getPackageName());
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    /**
     * The alias applies at once and sequence is ignored; JPush's setAlias answers later through
     * its receiver, matched by sequence.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** The alias the service holds for this device, or null. */
    public static String getAlias() {
        return alias;
    }
}
