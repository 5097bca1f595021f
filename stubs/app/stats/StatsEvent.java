// Stand-in for Media3 AnalyticsListener.EventTime: the fields SubtitleSampleCallback.invoke reads.
package app.stats;

import app.media.MediaTimeline;
import app.source.PeriodId;

public class StatsEvent {
    public MediaTimeline timeline;
    public PeriodId periodId;
}
