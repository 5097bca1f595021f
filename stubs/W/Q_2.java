// Stand-in for Media3's internal DefaultAudioSink (static state of releaseAudioTrackAsync); only the members this app's merged code calls.
package W;

import java.util.concurrent.ExecutorService;

public class Q_2 {
    /**
     * This is null here until assigned, whereas Media3 holds the lock in a final object created
     * with the class.
     */
    public static Object l0_3; // releaseExecutorLock
    public static int n0; // pendingReleaseCount
    public static ExecutorService m0; // releaseExecutor
}
