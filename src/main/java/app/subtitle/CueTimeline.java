package app.subtitle;

import java.util.List;

public interface CueTimeline {
    int getCount();

    List getCues(long j);

    int getIndexForTime(long j);

    long getTimeUs(int index);
}
