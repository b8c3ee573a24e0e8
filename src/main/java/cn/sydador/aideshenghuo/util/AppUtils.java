/*
 * Static helpers for archive extraction, process lookup and installed-package checks. Extraction
 * walks every entry of an archive whose names are decoded as GBK, skips any entry whose canonical
 * path falls outside the target folder, creates parent folders and streams contents through a 1 KB
 * buffer.
 */
package cn.sydador.aideshenghuo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class AppUtils {

    public static void unzip(File file, String destPath) throws IOException {
        // Entry names are decoded as GBK, so names stored in another encoding come out garbled.
        ZipFile zipFile = new ZipFile(file, "GBK");
        Enumeration<ZipEntry> emu = zipFile.getEntries();
        while (emu.hasMoreElements()) {
            ZipEntry entry = emu.nextElement();
            String name = entry.getName();
            String fullPath = destPath + "/" + name;
            // skip entries that would land outside the destination folder
            if (!new File(fullPath).getCanonicalPath().startsWith(new File(destPath).getCanonicalPath() + File.separator)) {
                continue;
            }
            if (entry.isDirectory()) {
                File dir = new File(fullPath);
                if (!dir.exists()) dir.mkdirs();
            } else {
                // fullPath always contains the "/" added above, so lastIndexOf never returns -1;
                // for entry a/b.js this yields destPath/a.
                String dirPath = fullPath.substring(0, fullPath.lastIndexOf("/"));
                File dir = new File(dirPath);
                if (!dir.exists()) dir.mkdirs();

                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destPath + "/" + name));
                     BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry))) {
                    byte[] buffer = new byte[1024];
                    int readCount = bis.read(buffer);
                    while (readCount != -1) {
                        bos.write(buffer, 0, readCount);
                        readCount = bis.read(buffer);
                    }
                }
            }
        }
        zipFile.close();
    }

    /**
     * Matches this process's pid against the running app processes and returns that process's
     * name, or an empty string if none matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    /**
     * Collects every installed package name and tests membership, so only an exact, case-sensitive
     * name counts as installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                pName.add(pInfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }

    public static int getMaxCount() {
        return 999999;
    }
}
