// Stand-in for Media3's ListenerSet; only the members this app's merged code calls.
package analytics;

import app.base.ListenerEvent;

public class ListenerSet {
    /**
     * Nothing is queued or sent here, unlike Media3's ListenerSet.
     */
    public void e(int eventFlag, ListenerEvent event) {} // sendEvent

    public void release() {}
}
