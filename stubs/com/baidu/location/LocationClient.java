/*
 * Stand-in for the Baidu location client (not served): a plain device stand-in. Starting it
 * hands the device's last known location, from Android's LocationManager, to the registered
 * listeners.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /** The last known location goes to every listener. */
    public void start() {
        // This fires once, ignores the option and leaves coordinates unconverted, unlike Baidu's
        // client, which repeats per scan span and converts to the set coordinate type.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                BDLocation bdLocation = new BDLocation(location.getLongitude(), location.getLatitude());
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(bdLocation);
                }
                return;
            }
        }
    }
}
