// Stand-in for Media3 PlaybackSessionManager: the session key of a media period.
package app.stats;

import app.media.MediaTimeline;
import app.source.PeriodId;

public interface SessionTracker {
    String sessionKey(MediaTimeline timeline, PeriodId periodId);
}
