// Stand-in for the FIR/BugHD crash SDK (im.fir.sdk.data.a): sends a report by plain HTTP POST to the
// crash service; the answer is handed back on the main thread.
package im.fir.sdk.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import im.fir.sdk.callback.FIRResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

public class a {
    static final String CRASH_URL = "http://crash.example/crash/report";
    private static a instance;

    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    public void a(Context context, final HttpEntity entity, final FIRResultCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(CRASH_URL).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    entity.writeTo(out);
                    out.close();
                    code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = in == null ? conn.getResponseMessage() : read(in);
                    conn.disconnect();
                } catch (IOException e) {
                    // no answer at all: code 0
                    body = e.toString();
                }
                final int stateCode = code;
                final String msg = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateCode >= 200 && stateCode < 300) {
                            callback.onSuccess(msg);
                        } else {
                            callback.onFailure(msg, stateCode);
                        }
                        callback.finish();
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
