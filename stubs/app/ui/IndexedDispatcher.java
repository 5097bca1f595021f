// Stand-in for Media3's MediaSourceEventListener.EventDispatcher; only the members this app's merged code calls.
package app.ui;

import app.source.PeriodId;

public class IndexedDispatcher {
    public int index; // windowIndex
    public PeriodId id; // mediaPeriodId
}
