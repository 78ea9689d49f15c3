// Stand-in for the FIR/BugHD crash SDK (im.fir.sdk.utils.b): signs a report.
package im.fir.sdk.utils;

public class b {

    // MD5 hex of ts + key
    public static String a(String ts, String key) {
        return e.a(ts + key);
    }
}
