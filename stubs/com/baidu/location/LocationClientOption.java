/*
 * Stand-in for the Baidu location options (not served), under the names its callers use: the
 * setters only keep their values.
 */
package com.baidu.location;

import java.util.HashMap;
import java.util.Map;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    private final Map<String, Object> values = new HashMap<>();

    public void setLocationMode(LocationMode mode) {
        values.put("mode", mode);
    }

    public void setCoorType(String coordinateType) {
        values.put("coordinateType", coordinateType);
    }

    public void setScanSpan(int scanSpan) {
        values.put("scanSpan", scanSpan);
    }

    public void a(boolean value) {
        values.put("a", value);
    }

    public void b(boolean value) {
        values.put("b", value);
    }

    public void c(boolean value) {
        values.put("c", value);
    }

    public void c() {
        values.put("c()", true);
    }

    public void d(boolean value) {
        values.put("d", value);
    }

    public void e(boolean value) {
        values.put("e", value);
    }

    public void f(boolean value) {
        values.put("f", value);
    }

    public void g(boolean value) {
        values.put("g", value);
    }

    public void h(boolean value) {
        values.put("h", value);
    }

    public void i(boolean value) {
        values.put("i", value);
    }
}
