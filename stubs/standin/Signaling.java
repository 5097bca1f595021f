/*
 * Stand-in for the service's "nsig" signaling server (a WebSocket), which cannot be had here.
 * Client -> server: {t:"join", swarm, peer, tk} (tk from /api/p2pconfig), {t:"signal", to, data}, {t:"stat", ...}.
 * Server -> client: {t:"peers", peers:[ids already in the swarm]} as the reply to join (the newcomer offers),
 * {t:"signal", from, data} (data relayed unchanged), {t:"leave", peer} when a peer's socket closes or it rejoins
 * elsewhere, {t:"error", error} for a bad join. The last "stat" of each peer is kept in `stats`.
 */
package standin;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Signaling extends WebSocketServer {
    final Backend backend;
    final CountDownLatch started = new CountDownLatch(1);
    /** swarm -> peer id -> socket. */
    final Map<String, Map<String, WebSocket>> swarms = new ConcurrentHashMap<>();
    /** peer id -> its last "stat" message. */
    public final Map<String, JSONObject> stats = new ConcurrentHashMap<>();

    Signaling(Backend backend) throws InterruptedException {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.backend = backend;
        setReuseAddr(true);
        setDaemon(true);
        start();
        started.await();
    }

    @Override public void onStart() { started.countDown(); }

    @Override public void onOpen(WebSocket ws, ClientHandshake h) { }

    @Override public void onError(WebSocket ws, Exception e) { }

    @Override public void onClose(WebSocket ws, int code, String reason, boolean remote) { leave(ws); }

    @Override public synchronized void onMessage(WebSocket ws, String text) {
        JSONObject m;
        try { m = new JSONObject(text); } catch (Exception e) { return; }
        String[] me = ws.getAttachment(); // {swarm, peer} once joined
        switch (m.optString("t")) {
            case "join": {
                String swarm = m.optString("swarm"), peer = m.optString("peer");
                if (swarm.isEmpty() || peer.isEmpty() || !backend.p2pTokens.containsKey(m.optString("tk"))) {
                    ws.send(msg("t", "error", "error", "join recusado"));
                    ws.close(4001, "join");
                    return;
                }
                leave(ws);
                Map<String, WebSocket> s = swarms.computeIfAbsent(swarm, k -> new ConcurrentHashMap<>());
                ws.send(msg("t", "peers", "peers", new JSONArray(s.keySet())));
                s.put(peer, ws);
                ws.setAttachment(new String[]{swarm, peer});
                return;
            }
            case "signal": {
                WebSocket to = me == null ? null : swarms.getOrDefault(me[0], Map.of()).get(m.optString("to"));
                if (to != null && to.isOpen()) to.send(msg("t", "signal", "from", me[1], "data", m.opt("data")));
                return;
            }
            case "stat":
                if (me != null) stats.put(me[1], m);
                return;
            case "leave":
                leave(ws);
        }
    }

    synchronized void leave(WebSocket ws) {
        String[] me = ws.getAttachment();
        if (me == null) return;
        ws.setAttachment(null);
        Map<String, WebSocket> s = swarms.get(me[0]);
        if (s == null || !s.remove(me[1], ws)) return;
        String msg = msg("t", "leave", "peer", me[1]);
        for (WebSocket o : s.values()) if (o.isOpen()) o.send(msg);
    }

    static String msg(Object... kv) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return new JSONObject(m).toString();
    }
}
