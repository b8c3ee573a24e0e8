/*
 * Gets the device position through one static Baidu LocationClient and hands it to a web page as a
 * setAddress(longitude, latitude) JavaScript call. init must run first to build and configure the
 * client. requestAddress then either reuses coordinates cached in the static fields or registers a
 * LocationCallback and starts the client. Each callback overwrites those shared coordinates before
 * injecting them, so later requests are answered from the cache.
 */
package cn.sydador.aideshenghuo.location;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.just.agentweb.AgentWeb;

public class LocationHelper {
    private static double latitude, longitude;
    private static LocationClient locationClient;

    public static void init(Context context) {
        if (locationClient == null) initLocation(context);
    }

    private static void initLocation(Context context) {
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位
        option.setCoorType("gcj02");
        // Scan span is in milliseconds; a 1000 ms span makes the client report fixes repeatedly,
        // so one callback can inject a fresh position more than once.
        option.setScanSpan(1000);
        option.a(true);
        option.e(false);
        option.d(false);
        option.c(true);
        option.i(false);
        option.e(false);
        option.g(false);

        option.h(true);
        option.b(true);
        option.f(false);
        option.c();

        locationClient.setLocOption(option);
    }

    /**
     * Pushes cached coordinates at once. Otherwise it registers a callback bound to this agentWeb
     * and starts the client. If init never ran, nothing reaches the page.
     */
    public static void requestAddress(AgentWeb agentWeb) {
        // Both fields start at 0.0 and count as cached only when both are positive; e.g. 116.4,
        // 39.9 is pushed at once, while a fix holding a negative value leads to a new request each
        // time.
        if (longitude > 0 && latitude > 0)
            injectAddress(agentWeb);
        else {
            if (locationClient != null) {
                LocationCallback callback = new LocationCallback(agentWeb);
                locationClient.registerLocationListener(callback);
                locationClient.start();
            }
        }
    }

    private static void injectAddress(AgentWeb agentWeb) {
        // Doubles are concatenated in longitude, latitude order, e.g. setAddress(116.4,39.9), so
        // the page must define a function of that name.
        agentWeb.getJsAccessEntrace().callJs("setAddress(" + longitude + "," + latitude + ")");
    }

    /**
     * Holds one AgentWeb so every fix it receives goes to the page that asked for it.
     */
    public static class LocationCallback extends BDAbstractLocationListener {
        private AgentWeb agentWeb;

        public LocationCallback(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Writes the shared static fields, so later requestAddress calls from any page are
            // answered from this fix.
            longitude = bdLocation.getLongitude();
            latitude = bdLocation.getLatitude();
            Log.e("location", longitude + "," + latitude);
            injectAddress(agentWeb);
        }
    }
}
