// Stand-in for the reply Runnable of AndroidX RequestExecutor.ReplyRunnable (R8-merged, kind 3); only the members this app's merged code calls.
package resultdispatch;

import resultcallback.ResultCallback;

public class ResultRunnable implements Runnable {
    public ResultRunnable(ResultCallback callback, Object result, int kind, boolean flag) {}

    /**
     * Does nothing; AndroidX's reply hands the result to the callback.
     */
    @Override
    public void run() {}
}
