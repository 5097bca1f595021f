// Stand-in for Media3's MediaSourceEventListener; only the members this app's merged code calls.
package app.events;

import app.source.PeriodId;
import java.io.IOException;

public interface EventListener {
    void onEvent(int windowIndex, PeriodId id, EventData data);

    void deliver(int windowIndex, PeriodId id, EventData data);

    void onLoadError(int windowIndex, PeriodId id, e0.r_2 info, EventData data, IOException error, boolean wasCanceled);
}
