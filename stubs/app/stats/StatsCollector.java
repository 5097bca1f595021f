// Stand-in for Media3 MediaMetricsListener: only the per-session bandwidth tallies SubtitleSampleCallback.invoke updates.
package app.stats;

import java.util.HashMap;

public class StatsCollector {
    public SessionTracker sessionTracker;
    public HashMap totalDurationMs;
    public HashMap accessCount;
}
