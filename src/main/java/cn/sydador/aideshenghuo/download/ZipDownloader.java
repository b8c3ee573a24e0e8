/*
 * Downloads a web-app zip through Mango's FileClient, which reports back to this object as its
 * Callback; onSuccess casts the result to an InputStream. The stream is written to webApp.zip in
 * the cache directory and its MD5 is compared with the expected value. Only on a match is the zip
 * unpacked into the cache directory and the new version number stored. The temporary zip is
 * deleted in every case, and onError does nothing, so a failed download leaves the stored version
 * as it was.
 */
package cn.sydador.aideshenghuo.download;

import cn.sydador.aideshenghuo.util.AppContext;
import cn.sydador.aideshenghuo.util.AppUtils;
import cn.sydador.aideshenghuo.util.FileMd5;
import cn.sydador.aideshenghuo.util.PrefsUtil;

import com.lotty520.mango.Callback;
import com.lotty520.mango.FileClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZipDownloader implements Callback {
    private int version;
    private String expectedMd5;

    public ZipDownloader(int version, String md5) {
        this.version = version;
        this.expectedMd5 = md5;
    }

    public void download(String url) {
        FileClient.get(url, this);
    }

    public void saveStream(InputStream is) {
        if (is != null) {
            File tempFile = null;
            FileOutputStream output = null;
            try {
                tempFile = new File(AppContext.getApplication().getCacheDir().getAbsolutePath() + "/webApp.zip");
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }
                // Opening a FileOutputStream truncates any existing file, so a zip left from an
                // earlier run is overwritten rather than appended to.
                output = new FileOutputStream(tempFile);

                // 读取流
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks. read returns -1 at the end of the stream, and only the
                // first temp bytes of each read are written, so a short final chunk adds no stale
                // bytes.
                int temp = 0;
                while ((temp = is.read(buffer)) != -1) {
                    output.write(buffer, 0, temp);
                }

                //  MD5校验成功，则解压文件
                String sourceMd5 = FileMd5.md5(tempFile);
                if (sourceMd5.equals(this.expectedMd5)) {
                    AppUtils.unzip(tempFile, AppContext.getApplication().getCacheDir().getAbsolutePath());

                    PrefsUtil.putInt("version", this.version);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (tempFile != null) {
                    tempFile.delete();
                }

                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(Object o) {
        saveStream((InputStream) o);
    }

    @Override
    public void onError(Throwable throwable, String s) {
    }
}
