/*
 * When a session description is created, sets it as the peer's local description and passes it to
 * sendSdp. It is labelled "offer" in mode 0 and "answer" in any other mode.
 */
package app.ui;

import org.webrtc.SessionDescription;

public final class SdpCreateObserver extends SdpObserverAdapter {

    public final int mode; public final PeerLink peer;
    public SdpCreateObserver(PeerLink peer, int mode) {
        super(1);
        this.mode = mode; this.peer = peer;
    }
    @Override public void onCreateSuccess(SessionDescription d) {
        switch (mode) {
            case 0: { PeerLink p = peer; p.connection.setLocalDescription(new SdpObserverAdapter(1), d); p.sendSdp("offer", d); break; }
            default: { PeerLink p = peer; p.connection.setLocalDescription(new SdpObserverAdapter(1), d); p.sendSdp("answer", d); break; }
        }
    }

}
