/*
 * Stand-in for the Baidu location result (not served), a longitude and a latitude.
 */
package com.baidu.location;

public class BDLocation {
    private final double longitude;
    private final double latitude;

    BDLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
