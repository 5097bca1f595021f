// Stand-in for Media3's DrmSessionEventListener; only the members this app's merged code calls.
package pending;

import app.source.PeriodId;

public interface Listener {
    void onError(int windowIndex, PeriodId id, Exception error); // onDrmSessionManagerError
}
