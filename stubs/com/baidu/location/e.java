/*
 * Stand-in for the Baidu location client (not served), under the name its callers use: a plain
 * device stand-in. Starting it hands the device's last known location, from Android's
 * LocationManager, to the registered listeners.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class e {
    private final Context context;
    private final List<b_2> listeners = new ArrayList<>();
    private g option;

    public e(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Sets the options. */
    public void a(g option) {
        this.option = option;
    }

    /** Registers a listener. */
    public void a(b_2 listener) {
        listeners.add(listener);
    }

    /** Starts: the last known location goes to every listener. */
    public void a() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                BDLocation bdLocation = new BDLocation(location.getLongitude(), location.getLatitude());
                for (b_2 listener : new ArrayList<>(listeners)) {
                    listener.a(bdLocation);
                }
                return;
            }
        }
    }
}
