// Stand-in for the FIR/BugHD crash SDK (im.fir.sdk.crash.c): drops a report the server has taken.
package im.fir.sdk.crash;

import java.io.File;

final class c implements Runnable {
    private final CrashHandler handler;
    private final String requestId;

    c(CrashHandler handler, String requestId) {
        this.handler = handler;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        File file = new File(handler.context.getFilesDir() + "/crashLog/" + requestId);
        im.fir.sdk.utils.c.a("delete crash log " + requestId + " " + file.delete());
    }
}
