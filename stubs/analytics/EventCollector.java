// Stand-in for Media3's DefaultAnalyticsCollector; only the members this app's merged code calls.
package analytics;

import app.base.ListenerEvent;
import app.events.EventData;
import app.events.EventListener;
import app.source.PeriodId;
import app.stats.StatsEvent;
import events.HttpRequest;
import java.io.IOException;

public class EventCollector implements EventListener {
    public media.Player player;
    public HttpRequest request; // mediaPeriodQueueTracker
    public ListenerSet listeners;

    /**
     * Both event-time getters return null here, whereas Media3 always builds an EventTime.
     */
    public StatsEvent beginEvent() { return null; } // generateReadingMediaPeriodEventTime

    public StatsEvent currentEventTime() { return null; } // generateCurrentPlayerMediaPeriodEventTime

    /**
     * Nothing reaches any listener here.
     */
    public void sendEvent(StatsEvent eventTime, int eventFlag, ListenerEvent event) {}

    public void onLoadError(Integer windowIndex, PeriodId id, Exception error) {} // onDrmSessionManagerError

    @Override
    public void onEvent(int windowIndex, PeriodId id, EventData data) {}

    @Override
    public void deliver(int windowIndex, PeriodId id, EventData data) {}

    @Override
    public void onLoadError(int windowIndex, PeriodId id, e0.r_2 info, EventData data, IOException error, boolean wasCanceled) {}
}
