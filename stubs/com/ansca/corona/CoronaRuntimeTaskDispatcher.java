/*
 * Stand-in for the Corona host's task dispatcher (com.ansca.corona is served by no registry): a
 * task sent runs later with the runtime on the main thread, as Corona runs it on its next frame.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

public class CoronaRuntimeTaskDispatcher {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final CoronaRuntime runtime;

    CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public void send(CoronaRuntimeTask task) {
        mainThread.post(() -> task.executeUsing(runtime));
    }
}
