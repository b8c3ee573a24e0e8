/*
 * Fetches version info over HTTP. When the reported version is newer than the one saved through
 * PrefsUtil, it starts a ZipDownloader with that version, MD5 and URL. Network errors, malformed
 * JSON and missing keys are ignored, and PrefsUtil.init must have run before the response arrives.
 */
package cn.sydador.aideshenghuo.util;

import android.util.Log;

import com.lotty520.mango.Callback;
import com.lotty520.mango.StringClient;

import org.json.JSONException;
import org.json.JSONObject;

import cn.sydador.aideshenghuo.download.ZipDownloader;

public class VersionChecker {

    public static void checkVersion() {
        StringClient.get("https://app.example/api/index/checkVersion", new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("wh", result);
                try {
                    JSONObject object = new JSONObject(result);
                    int newVersion = object.getInt("version");
                    // A missing stored version counts as 1, so a response with version 3 triggers
                    // a download while version 1 does not.
                    int preVersion = PrefsUtil.getInt("version", 1);

                    if (newVersion > preVersion) {
                        String md5 = object.getString("md5");
                        String url = object.getString("url");
                        ZipDownloader downloader = new ZipDownloader(newVersion, md5);
                        downloader.download(url);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable e, String message) {
            }
        });
    }
}
