/*
 * Records uncaught exceptions as JSON crash reports in files and uploads saved reports later. The
 * constructor installs this object as the process-wide default handler, keeping the previous one,
 * and immediately tries to upload reports left from earlier runs. On a crash, uncaughtException
 * builds a report tagged with a fresh UUID request id, writes it to filesDir/crashLog/<request
 * id>, then hands the exception to the previous handler. When reports are read back and posted,
 * the file name serves as the request id, and CrashSendCallback receives that id for each upload.
 */
package im.fir.sdk.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import im.fir.sdk.FIR;
import im.fir.sdk.utils.d;
import im.fir.sdk.utils.e;
import im.fir.sdk.utils.g;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

final public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The previous default handler, called after the report is written so the usual crash
     * behaviour still follows; it is null when none was set.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    Context context;


    public CrashHandler(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // From here on, an uncaught exception on any thread without its own handler reaches
        // uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);

        sendSavedCrashes();
    }

    /**
     * Prints the error's trace, then walks getCause() and prints each cause's trace into the same
     * writer, stopping at a null cause.
     */
    private static String stackTraceToString(Throwable error) {
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        error.printStackTrace(pw);
        Throwable t = error.getCause();
        while (t != null) {
            t.printStackTrace(pw);
            t = t.getCause();
        }
        pw.close();
        return out.toString();
    }

    /**
     * Returns the report as a JSON string, or null if building the JSON fails or the app's own
     * package info cannot be found.
     */
    private String buildCrashReport(Throwable te, String requestId) {
        try {

            JSONObject device = g.b(context);
            im.fir.sdk.module.a.d_2 = context.getPackageName();
            im.fir.sdk.module.a.b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            im.fir.sdk.module.a.c = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            JSONObject app = im.fir.sdk.module.a.a();
            String stacktrace = stackTraceToString(te);
            im.fir.sdk.module.b.a = te.toString();
            im.fir.sdk.module.b.c = stacktrace;
            im.fir.sdk.module.b.b = e.a(stacktrace + im.fir.sdk.module.a.b + im.fir.sdk.module.a.c);
            JSONObject crash = im.fir.sdk.module.b.a();

            // ts is in whole seconds, and the same string value is both sent as ts and passed with
            // FIR.GENERAL_KEY to produce the sign field.
            long now = System.currentTimeMillis() / 1000;
            JSONObject body = new JSONObject();
            // The customize block is added only when the custom values produce a non-null,
            // non-empty JSON object.
            if (getCustomizeJson() != null && getCustomizeJson().length() > 0) {
                body.put("customize", getCustomizeJson());
            }
            body.put("app", app);
            body.put("crash", crash);
            body.put("device", device);
            body.put("ts", String.valueOf(now));
            body.put("key", FIR.GENERAL_KEY);
            body.put("request_id", requestId);
            body.put("sign", im.fir.sdk.utils.b.a(String.valueOf(now), FIR.GENERAL_KEY));
            return body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps each file name in filesDir/crashLog, which is the request id, to that file's contents
     * decoded as UTF-8; a missing directory gives an empty map.
     */
    private HashMap loadCrashLogs() {
        HashMap logMap = new HashMap();
        try {
            String path = context.getFilesDir() + "/crashLog";
            Log.e("path", path);
            File logDirectory = new File(path);

            if (logDirectory.exists()) {
                File[] allCrashLogs = logDirectory.listFiles();
                if (allCrashLogs.length > 0) {
                    for (int i = 0; i < allCrashLogs.length; i++) {
                        String requestId = allCrashLogs[i].getName();
                        // An IOException while opening or reading any file ends the whole loop,
                        // but entries read before it are still returned.
                        FileInputStream fin = new FileInputStream(path + "/" + requestId);
                        try {
                            DataInputStream dis = new DataInputStream(fin);
                            byte[] b = new byte[dis.available()];
                            dis.read(b);
                            // bytearray to str
                            String crash = EncodingUtils.getString(b, "UTF-8");
                            logMap.put(requestId, crash);
                        } finally {
                            fin.close();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return logMap;
    }

    private void sendSavedCrashes() {
        // Uploads only when at least one network reports CONNECTED; otherwise it only logs, and
        // the files stay for a later run.
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                    break;
                }
            }
        }
        if (isConnected) {
            HashMap logMap = loadCrashLogs();
            Iterator iter = logMap.keySet().iterator();
            im.fir.sdk.data.a dataManager = im.fir.sdk.data.a.a();
            while (iter.hasNext()) {
                String requestId = (String) iter.next();
                String crash = (String) logMap.get(requestId);
                im.fir.sdk.utils.c.b(crash);
                try {
                    // Each saved report is posted as a string body with its own callback carrying
                    // its request id, so the callback knows which file's upload it is answering.
                    StringEntity se = new StringEntity(crash);
                    CrashSendCallback callback = new CrashSendCallback(this, requestId);
                    dataManager.a(context, se, callback);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            im.fir.sdk.utils.c.a("CrashHandler", "please check your network");
        }
    }

    /**
     * Converts FIR's custom values to JSON; any exception, including one from a null map, is
     * printed and yields null.
     */
    private static JSONObject getCustomizeJson() {

        JSONObject customizeJson = null;

        try {
            Map customizeValue = FIR.getCustomizeValue();
            customizeValue.putAll(customizeValue);
            customizeJson = d.a(customizeValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return customizeJson;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        try {
            if (e != null) {
                // A fresh random UUID names both the report's request_id and its log file, so each
                // crash gets its own file.
                String requestId = UUID.randomUUID().toString();
                String report = buildCrashReport(e, requestId);
                im.fir.sdk.utils.c.b("crash---> " + report);
                try {
                    String path = context.getFilesDir() + "/crashLog/";
                    File logDirectory = new File(path);

                    //判断文件夹是否存在，如果不存在则创建文件夹
                    if (!logDirectory.exists()) {
                        logDirectory.mkdirs();
                    }
                    path = path + requestId;
                    try {
                        OutputStream out = new BufferedOutputStream(new FileOutputStream(path, true));
                        // If buildCrashReport returned null, report.getBytes() throws
                        // NullPointerException after the file has been opened; the outer catch
                        // logs it and the handler still delegates below.
                        out.write(report.getBytes());
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException ee) {
                        ee.printStackTrace();
                    } catch (IOException ee) {
                        ee.printStackTrace();
                    }
                } catch (Exception ee) {
                    im.fir.sdk.utils.c.c("an error occured while writing file... " + ee);
                }
            }

            /** 调用defaulthandler err 出现界面*/
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                im.fir.sdk.utils.c.c("FirCrashHandler is disable,please check.");
            }
        } catch (Throwable t2) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }

    }

}
