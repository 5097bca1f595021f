// Stand-in for Media3's internal MediaPeriodQueue; only the members this app's merged code calls.
package player;

import analytics.EventCollector;

public class ControllerHolder {
    public EventCollector controller; // analyticsCollector
}
