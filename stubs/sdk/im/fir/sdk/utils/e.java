// Stand-in for the FIR/BugHD crash SDK (im.fir.sdk.utils.e): MD5 hex of a text.
package im.fir.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class e {

    public static String a(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : hash) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }
}
