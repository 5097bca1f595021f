/*
 * Contract for a time-indexed set of subtitle cues, queried either by a microsecond time or by an
 * event index.
 */
package app.subtitle;

import java.util.List;

public interface CueTimeline {
    int getCount();

    List getCues(long timeUs);

    int getIndexForTime(long timeUs);

    long getTimeUs(int index);
}
