/*
 * Stand-in for the Mango HTTP client (Mango is not served): GET, the body as a UTF-8 String.
 */
package com.lotty520.mango;

public class StringClient {
    public static void get(String url, Callback<String> callback) {
        Mango.get(url, callback, false);
    }
}
