/*
 * Stand-in for the Mango HTTP client, which no registry serves: real HTTP GETs on a background
 * thread, the body handed to the callback as a String or an InputStream.
 */
package com.lotty520.mango;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Mango {
    private static MangoConfig config = new MangoConfig.Builder().build();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void init(MangoConfig mangoConfig) {
        config = mangoConfig;
    }

    static void get(final String url, final Callback callback, final boolean asStream) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL target = config.baseUrl == null ? new URL(url) : new URL(new URL(config.baseUrl), url);
                    if (config.openLog) Log.i("Mango", "GET " + target);
                    HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                    int code = connection.getResponseCode();
                    if (code / 100 != 2) {
                        callback.onError(new IOException("HTTP " + code), connection.getResponseMessage());
                        return;
                    }
                    InputStream input = connection.getInputStream();
                    try {
                        callback.onSuccess(asStream ? input : readString(input));
                    } finally {
                        input.close();
                    }
                } catch (IOException e) {
                    callback.onError(e, e.getMessage());
                }
            }
        });
    }

    private static String readString(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toString("UTF-8");
    }
}
