/*
 * Stand-in for the Baidu location listener (not served), under the name its callers use.
 */
package com.baidu.location;

public abstract class b_2 {
    public abstract void a(BDLocation location);
}
