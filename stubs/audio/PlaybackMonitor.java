// Stand-in for an unidentified library Runnable target (ReconnectTask kind 11); only the members this app's merged code calls.
package audio;

public class PlaybackMonitor {
    public long elapsedMs;
    public Listener listener;

    public static class Listener {
        public Object target;
    }
}
