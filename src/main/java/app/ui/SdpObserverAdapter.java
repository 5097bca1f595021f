package app.ui;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** No-op SdpObserver; subclasses override the step they wait for. The kind is a merged-class id. */
public class SdpObserverAdapter implements SdpObserver {
    public final int kind;

    public SdpObserverAdapter(int kind) {
        this.kind = kind;
    }

    @Override public void onCreateSuccess(SessionDescription d) {}
    @Override public void onSetSuccess() {}
    @Override public void onCreateFailure(String error) {}
    @Override public void onSetFailure(String error) {}
}
