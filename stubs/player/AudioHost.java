// Stand-in for Media3's internal MediaSourceList; only the members this app's merged code calls.
package player;

import analytics.EventCollector;

public class AudioHost {
    public EventCollector controller; // eventListener
}
