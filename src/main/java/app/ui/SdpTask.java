/*
 * Both modes flush the peer's pending candidates first. Mode 0 then creates an answer, which
 * SdpCreateObserver in mode 1 sends.
 */
package app.ui;

import org.webrtc.MediaConstraints;

public final class SdpTask implements Runnable {

    public final PeerLink peer; public final int mode;
    public SdpTask(PeerLink peer, int mode) {
        this.mode = mode; this.peer = peer;
    }
    @Override public void run() {
        switch (mode) {
            case 0: peer.flushPendingCandidates(); peer.connection.createAnswer(new SdpCreateObserver(peer, 1), new MediaConstraints()); break;
            default: peer.flushPendingCandidates(); break;
        }
    }
}
