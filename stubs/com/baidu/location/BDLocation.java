/*
 * Stand-in for the Baidu location result (not served): d() is the longitude, e() the latitude.
 */
package com.baidu.location;

public class BDLocation {
    private final double longitude;
    private final double latitude;

    BDLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double d() {
        return longitude;
    }

    public double e() {
        return latitude;
    }
}
