/*
 * Mode 0 builds one JSON stats message for the P2P engine and sends it on the WebSocket; any other
 * mode stops the engine. The message holds the type, session and local peer, plus byte totals. It
 * also lists each peer's id, ICE state and channel state, with the open channel count and the
 * engine's counters.
 */
package app.ui;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;

public final class StatsReporter implements Runnable {

    public final int mode; public final P2pEngine engine;
    public StatsReporter(P2pEngine engine, int mode) {
        this.mode = mode; this.engine = engine;
    }
    @Override public void run() {
        switch (mode) { case 0: {
            try {
                engine.sampleStats();
                final okhttp3.WebSocket sock = engine.webSocket;
                // Stats are sampled even when there is no socket or session; in that case nothing
                // is sent.
                if (sock == null || engine.currentSession == null) return;
                JSONArray peerList = new JSONArray();
                for (final PeerLink pl : engine.peers.values()) {
                    SafeJsonObject link = new SafeJsonObject();
                    link.putValue(pl.peerId, "id");
                    link.putValue(pl.connectionState, "ice");
                    // A peer's dc entry is "open" when isChannelOpen is true, otherwise "-".
                    link.putValue(pl.isChannelOpen() ? "open" : "-", "dc");
                    peerList.put(link);
                }
                SafeJsonObject stat = new SafeJsonObject();
                stat.putValue("stat", "t");
                stat.putValue(engine.currentSession, "swarm");
                stat.putValue(engine.localPeerId, "peer");
                JSONObject json = stat.put("p2p", engine.p2pBytes).put("http", engine.httpBytes);
                int open = 0;
                for (final PeerLink pl : engine.peers.values()) {
                    // A peer whose channel state check throws is left out of the open count.
                    try { if (pl.dataChannel != null && pl.dataChannel.state() == DataChannel.State.OPEN) open++; } catch (Exception ignore) {}
                }
                json.put("conn", open).put("peers", engine.peers.size())
                        .put("links", peerList)
                        .put("ow", engine.leaderFetchCount).put("hs", engine.haveCount)
                        .put("hr", engine.haveReceivedCount).put("rqs", engine.requestSentCount)
                        .put("rqr", engine.requestReceivedCount).put("sv", engine.p2pSegmentCount).put("ms", engine.serveMissCount)
                        .put("rc", engine.p2pReceivedCount).put("to", engine.timeoutCount)
                        .put("nh", 0L).put("rpct", engine.p2pPercent());
                // An exception while building or sending the message drops this report quietly.
                sock.send(stat.toString());
            } catch (Exception ignore) {}
            break; }
        default:
            engine.stop(); break;
        }
    }

}
