// Stand-in for the ListenerSet.Event lambda of Media3's DefaultAnalyticsCollector (onAudioInputFormatChanged); only the members this app's merged code calls.
package events;

import app.base.ListenerEvent;
import app.media.TrackFormat;
import app.stats.StatsEvent;

public class EventTask implements ListenerEvent {
    public final StatsEvent eventTime;
    public final TrackFormat format;
    public final player.Callback evaluation;

    public EventTask(StatsEvent eventTime, TrackFormat format, player.Callback evaluation) {
        this.eventTime = eventTime;
        this.format = format;
        this.evaluation = evaluation;
    }

    /**
     * Does nothing here; Media3's event calls the listener's onAudioInputFormatChanged with these
     * three fields.
     */
    @Override
    public void invoke(Object listener) {}
}
