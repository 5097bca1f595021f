/*
 * Relays a WebRTC swarm's signaling over an OkHttp WebSocket into the P2pEngine. Connection events
 * arrive on OkHttp's thread and are handed off: opening queues a ReconnectTask on the engine's
 * worker, and closing or failure schedules one on the scheduler after three seconds. Every text
 * message is parsed and acted on by handle on the worker. That keeps peer creation, removal,
 * remote descriptions and ICE candidates in arrival order. The socket field records the last
 * socket this listener saw so that disconnect clears the engine's reference only when it still
 * points at that socket.
 */
package signaling;

import java.util.concurrent.TimeUnit;

import app.ui.P2pEngine;
import app.ui.P2pTask2;
import app.ui.PeerLink;
import app.ui.PeerSetSuccessCallback;
import app.ui.ReconnectTask;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/** Listener of the signaling WebSocket: join on open, peers/signal/leave from the server, rejoin after a drop. */
public final class SignalingHolder extends WebSocketListener {
    public final P2pEngine client;
    /**
     * Volatile because OkHttp's thread writes it and disconnect may read it from another thread.
     */
    public volatile WebSocket socket;

    public SignalingHolder(P2pEngine client) {
        this.client = client;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
        client.worker.execute(new ReconnectTask(1, this));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // On the worker, like every other peer change, so the messages are handled in order.
        client.worker.execute(() -> handle(text));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the server's close with 1000, the WebSocket normal-closure code, so that
        // onClosed follows.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        // Recorded so that disconnect can tell whether the engine still holds this socket.
        socket = webSocket;
        client.scheduler.schedule(new ReconnectTask(14, this), 3, TimeUnit.SECONDS);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        socket = webSocket;
        client.scheduler.schedule(new ReconnectTask(14, this), 3, TimeUnit.SECONDS);
    }

    /** The socket is gone: forget it and, while a swarm is still wanted, join it again. */
    public void disconnect() {
        // A newer socket already installed in the engine is left alone; only a reference to this
        // listener's socket is cleared.
        if (client.webSocket == socket) client.webSocket = null;
        if (!client.closed && client.currentSession != null) {
            client.worker.execute(new P2pTask2(client, client.currentSession, 2));
        }
    }

    public void handle(String text) {
        JSONObject msg;
        try {
            // Text that is not a JSON object is dropped without a reply.
            msg = new JSONObject(text);
        } catch (Exception e) {
            return;
        }
        // An unknown or missing "t" falls through the switch and is ignored.
        switch (msg.optString("t")) {
            case "peers": {
                // The newcomer offers to everyone already in the swarm.
                JSONArray ids = msg.optJSONArray("peers");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    String id = ids.optString(i);
                    // Skips blank ids, this client's own id and peers already linked; a missing
                    // "peers" array makes the loop run zero times.
                    if (!id.isEmpty() && !id.equals(client.localPeerId) && !client.peers.containsKey(id)) client.createPeer(id, true);
                }
                return;
            }
            case "signal": {
                String from = msg.optString("from");
                JSONObject data = msg.optJSONObject("data");
                if (data == null) return;
                PeerLink link = client.peers.get(from);
                switch (data.optString("type")) {
                    case "offer":
                        // A new offer from a known peer means it rebuilt the link; start over.
                        if (link != null) client.removePeer(from);
                        // createPeer may return null, in which case the offer is dropped.
                        link = client.createPeer(from, false);
                        if (link != null) link.connection.setRemoteDescription(new PeerSetSuccessCallback(client, link, 0),
                                new SessionDescription(SessionDescription.Type.OFFER, data.optString("sdp")));
                        return;
                    case "answer":
                        // An answer for an unknown peer, or for a link with no connection yet, is
                        // ignored.
                        if (link != null && link.connection != null) link.connection.setRemoteDescription(new PeerSetSuccessCallback(client, link, 1),
                                new SessionDescription(SessionDescription.Type.ANSWER, data.optString("sdp")));
                        return;
                    case "candidate":
                        if (link == null || link.connection == null) return;
                        // A missing sdpMLineIndex reads as 0 through optInt.
                        IceCandidate c = new IceCandidate(data.optString("sdpMid"), data.optInt("sdpMLineIndex"), data.optString("candidate"));
                        // Candidates wait until the remote description is set.
                        if (link.candidatesReady) link.connection.addIceCandidate(c);
                        else link.pendingCandidates.add(c);
                        return;
                }
                return;
            }
            case "leave":
                // Queued as a task rather than run inline, so the removal happens after the work
                // the worker already holds.
                client.worker.execute(new P2pTask2(client, msg.optString("peer"), 0));
                return;
        }
    }
}
