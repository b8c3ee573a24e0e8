/*
 * Computes a file's MD5 as 32 lowercase hex digits, reading it in 1 KB chunks; any failure, such
 * as a missing file, yields an empty string.
 */
package cn.sydador.aideshenghuo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileMd5 {

    public static String md5(File dumpFile) {
        InputStream input = null;
        try {
            input = new FileInputStream(dumpFile);

            int buffLen = 1024;
            int realLength = 0;
            byte[] buffer = new byte[buffLen];

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // realLength starts at 0 so the loop runs at least once; read returns -1 at end of
            // file, which ends it.
            while ((realLength) != -1) {
                realLength = input.read(buffer);
                if (realLength > 0) {
                    md5.update(buffer, 0, realLength);
                }
            }
            byte[] bytes = md5.digest();
            // toString(16) drops leading zeros, so a digest starting with byte 0x0A gives 31
            // digits, and padMd5 prepends one "0".
            BigInteger bigInt = new BigInteger(1, bytes);
            return padMd5(bigInt.toString(16));
        } catch (Exception e) {
            return "";
        } finally {
            if (input != null) try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String padMd5(String value) {
        if (value.length() != 32)
            return padMd5("0" + value);
        return value;
    }
}
