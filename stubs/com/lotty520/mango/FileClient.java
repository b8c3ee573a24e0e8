/*
 * Stand-in for the Mango HTTP client (Mango is not served): GET, the body as an InputStream.
 */
package com.lotty520.mango;

public class FileClient {
    public static void get(String url, Callback callback) {
        Mango.get(url, callback, true);
    }
}
