/*
 * Handles the server's reply to one saved crash upload, keyed by the request id it was built with.
 * A success body with status "ok", or with errors "request_id repeated", starts a thread running c
 * for that id. So does any failure whose state code is 500 or lower: a 404 does, a 503 does not.
 * An unparseable success body only prints the exception.
 */
package im.fir.sdk.crash;

import im.fir.sdk.callback.FIRResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class CrashSendCallback extends FIRResultCallback {

    final CrashHandler crashHandler;
    final String requestId;

    CrashSendCallback(CrashHandler handler, String id) {
        this.crashHandler = handler;
        this.requestId = id;
    }

    @Override
    public final void onSuccess(String successMsg) {
        try {
            JSONObject response = new JSONObject(successMsg);
            im.fir.sdk.utils.c.a("send crash success" + successMsg);
            if (response.has("status") && response.getString("status").equals("ok")) {
                new Thread(new c(crashHandler, requestId)).start();
            } else if (response.has("errors") && response.getString("errors").equals("request_id repeated")) {
                new Thread(new c(crashHandler, requestId)).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(String errorMsg, int stateCode) {
        if (stateCode <= 500) {
            new Thread(new c(crashHandler, requestId)).start();
        }

        im.fir.sdk.utils.c.a("StateCode----" + ">" + stateCode + "   errorMsg" + errorMsg);
    }

    @Override
    public final void start() {

    }

    @Override
    public final void finish() {

    }
}
