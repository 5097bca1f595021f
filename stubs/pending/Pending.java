// Stand-in for Media3's DrmSessionEventListener.EventDispatcher; only the members this app's merged code calls.
package pending;

import app.source.PeriodId;

public class Pending {
    public int index; // windowIndex
    public PeriodId format; // mediaPeriodId
}
