package F0;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** No-op SdpObserver; subclasses override the step they wait for. The kind is a merged-class id. */
public class j_2 implements SdpObserver {
    public final int kind;

    public j_2(int kind) {
        this.kind = kind;
    }

    @Override public void onCreateSuccess(SessionDescription d) {}
    @Override public void onSetSuccess() {}
    @Override public void onCreateFailure(String error) {}
    @Override public void onSetFailure(String error) {}
}
