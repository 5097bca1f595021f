/*
 * Once a description is set, this queues an SdpTask on the engine worker. In mode 0 that task
 * flushes pending candidates and creates an answer; in other modes it only flushes them.
 */
package app.ui;

public final class PeerSetSuccessCallback extends SdpObserverAdapter {

    public final P2pEngine engine; public final PeerLink peer; public final int mode;
    public PeerSetSuccessCallback(P2pEngine engine, PeerLink peer, int mode) {
        super(1);
        this.mode = mode; this.engine = engine; this.peer = peer;
    }
    @Override public void onSetSuccess() {
        switch (mode) {
            case 0: engine.worker.execute(new SdpTask(peer, 0)); break;
            default: engine.worker.execute(new SdpTask(peer, 1)); break;
        }
    }
}
