/*
 * Hashes a string's UTF-8 bytes with MD5 into uppercase hex.
 */
package cn.xm.djs.utils;

import java.security.MessageDigest;

/**
 * MD5 工具
 */
public class ParseMD5 {

    /**
     * 32 位大写 MD5
     */
    public static String parseStrToMd5U32(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking to 0–255 with %02X gives two digits per byte, so 16 bytes give 32
                // characters, e.g. byte -1 → "FF", 10 → "0A".
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a logged exception, so callers must handle null.
        return null;
    }
}
