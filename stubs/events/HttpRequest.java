// Stand-in for Media3's internal DefaultAnalyticsCollector.MediaPeriodQueueTracker (not HTTP); only the members this app's merged code calls.
package events;

import app.media.MediaTimeline;
import app.source.PeriodId;
import com.google.common.collect.ImmutableList;
import media.Allocator;

public class HttpRequest {
    public ImmutableList tracks; // mediaPeriodQueue
    public PeriodId primaryFormat; // playingMediaPeriod
    public PeriodId secondaryFormat; // readingMediaPeriod
    public PeriodId format; // currentPlayerMediaPeriod
    public Allocator allocator; // period

    // findCurrentPlayerMediaPeriodInQueue
    public static PeriodId create(media.Player player, ImmutableList queue, PeriodId playing, Allocator period) { return null; }

    /**
     * Does nothing in this stub; Media3 rebuilds its map from queued periods to timelines here.
     */
    public void start(MediaTimeline timeline) {} // updateMediaPeriodTimelines
}
