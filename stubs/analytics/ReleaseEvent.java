// Stand-in for the ListenerSet.Event lambda of Media3's DefaultAnalyticsCollector.releaseInternal (onPlayerReleased); only the members this app's merged code calls.
package analytics;

import app.base.ListenerEvent;
import app.stats.StatsEvent;

public class ReleaseEvent implements ListenerEvent {
    public final StatsEvent eventTime;

    public ReleaseEvent(StatsEvent eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Empty here, so onPlayerReleased is never called, unlike Media3.
     */
    @Override
    public void invoke(Object listener) {}
}
