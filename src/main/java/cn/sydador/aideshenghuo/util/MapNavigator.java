/*
 * Builds a route deep link for one of two map apps from latitude, longitude and a destination
 * name, then starts it from the application context.
 */
package cn.sydador.aideshenghuo.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Starts the map app's route to a gcj02 point through its public URI scheme.
 */
public class MapNavigator {

    public static void navigateAmap(String latitude, String longitude, String name) {
        start("com.autonavi.minimap", "amapuri://route/plan/?dlat=" + latitude + "&dlon=" + longitude
                + "&dname=" + Uri.encode(name) + "&dev=0&t=0");
    }

    public static void navigateBaidu(String latitude, String longitude, String name) {
        start("com.baidu.BaiduMap", "baidumap://map/direction?destination=latlng:" + latitude + "," + longitude
                + "|name:" + Uri.encode(name) + "&coord_type=gcj02&mode=driving");
    }

    private static void start(String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Only the named app may handle the intent; if it is not installed, startActivity throws
        // instead of offering another app.
        intent.setPackage(packageName);
        // Required because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getApplication().startActivity(intent);
    }
}
