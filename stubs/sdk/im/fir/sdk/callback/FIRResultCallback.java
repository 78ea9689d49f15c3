// Stand-in for the FIR/BugHD crash SDK (im.fir.sdk.callback): the result of one report upload.
package im.fir.sdk.callback;

public abstract class FIRResultCallback {

    public void start() {
    }

    public void onSuccess(String successMsg) {
    }

    public void onFailure(String errorMsg, int stateCode) {
    }

    public void finish() {
    }
}
