/*
 * Peer management steps for P2pEngine, chosen by mode. Mode 0 removes a peer, mode 1 rebuilds it,
 * and mode 2 joins a session. Any other mode checks a peer's connection state and then either
 * queues a rebuild or gives up.
 */
package app.ui;

import android.util.Log;

public final class P2pTask2 implements Runnable {

    public final String peerId; public final P2pEngine engine; public final int mode;
    public P2pTask2(P2pEngine engine, String peerId, int mode) {
        this.mode = mode; this.engine = engine; this.peerId = peerId;
    }
    @Override public void run() {
        switch (mode) {
            case 0:
                engine.removePeer(peerId); break;
            case 1:
                if (!engine.closed && engine.currentSession != null) {
                    engine.removePeer(peerId);
                    // The peer is created again only when localPeerId sorts lower than peerId, for
                    // example "a1" against "b2". Otherwise it is only removed.
                    if (engine.localPeerId.compareTo(peerId) < 0) engine.createPeer(peerId, true);
                } break;
            case 2:
                // A join is skipped only when the id already equals currentSession and a socket
                // exists. Otherwise the engine stops, records the session and the tick time, and
                // connects if initFactory succeeds.
                if (!peerId.equals(engine.currentSession) || engine.webSocket == null) {
                    engine.stop(); engine.currentSession = peerId;
                    engine.lastTick = System.currentTimeMillis();
                    engine.closed = false;
                    try { if (engine.initFactory()) engine.connectSocket(); } catch (Exception e) { Log.w("P2pEngine", "join falhou: " + e.getMessage()); }
                } break;
            default:
                engine.seenIds.remove(peerId); PeerLink pl = engine.peers.get(peerId);
                if (pl != null && !engine.closed && engine.currentSession != null) {
                    String st = pl.connectionState;
                    boolean ok = "CONNECTED".equals(st) || "COMPLETED".equals(st);
                    // A CONNECTED or COMPLETED state clears this peer's stored try count.
                    if (ok) { engine.metadata.remove(peerId); }
                    else {
                        // The stored count for this peer is merged through IntSumFunction. Once it
                        // is above 3, the count is dropped and a mode 0 task removes the peer;
                        // otherwise a mode 1 task rebuilds it.
                        int tries = (int) PlayerCompat.mergeCount(engine.metadata, peerId, new IntSumFunction());
                        if (tries > 3) { Log.i("P2pEngine", "desisto de reconectar " + peerId + " (saiu?)"); engine.metadata.remove(peerId); engine.worker.execute(new P2pTask2(engine, peerId, 0)); }
                        else {
                            Log.i("P2pEngine", "reconectando peer " + peerId + " (tentativa " + tries + ", ICE=" + st + ")");
                            engine.worker.execute(new P2pTask2(engine, peerId, 1));
                        }
                    }
                } break;
        }
    }

}
