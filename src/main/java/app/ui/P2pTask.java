/*
 * Runnable that carries one of three jobs, chosen by mode, with loosely typed fields cast to
 * different types in each branch. Mode 0 sends a cached media segment from a P2pEngine to a
 * PeerLink over its WebRTC data channel, mode 1 hands a channel list to Shell.selectChannel, and
 * any other mode walks a JSON list warming live streams through ApiClient. The four-argument
 * constructor always sets mode 1; the five-argument one takes the mode from its caller.
 */
package app.ui;

import android.util.Log;

import com.p2hybrion.tv.Shell;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;

public final class P2pTask implements Runnable {
    /**
     * Picks the branch in run(); the meaning of target, payload, requestId and extra depends on
     * it.
     */
    public final int mode;
    public final Object target;
    public final Object payload;
    public final int requestId;
    public final Object extra;

    /**
     * Mode 1 layout: target is the Shell, payload the item list, extra the item used when the list
     * is empty, and requestId the index to select.
     */
    public P2pTask(Shell shell, ArrayList items, JSONObject fallback, int index) {
        mode = 1;
        target = shell;
        payload = items;
        extra = fallback;
        requestId = index;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                P2pEngine engine = (P2pEngine) target;
                PeerLink peer = (PeerLink) payload;
                int reqId = requestId;
                String url = (String) extra;

                ByteBuffer binBuf;
                byte[] bytes = engine.getCached(url);
                // A miss replies {"mis":"m","rid":reqId} and counts in serveMissCount. A hit counts in
                // p2pSegmentCount.
                if (bytes == null || !peer.isChannelOpen()) {
                    engine.serveMissCount += 1;
                    Log.d("P2pEngine", "req de " + (peer != null ? peer.peerId : "?") + " seg " + P2pEngine.shortName(url) + ": não tenho (mis)");
                    SafeJsonObject miss = new SafeJsonObject();
                    miss.putValue("mis", "m");
                    miss.putInt(reqId, "rid");
                    P2pEngine.sendToPeer(peer, miss);
                    return;
                }
                engine.p2pSegmentCount += 1;
                Log.i("P2pEngine", "↗ servindo seg " + P2pEngine.shortName(url) + " " + bytes.length / 1024 + "KB -> " + peer.peerId);
                // Envia em blocos de 64KB, cada um com cabeçalho de 9 bytes: rid, índice e flag de último bloco.
                int total = (bytes.length + 65535) / 65536;
                // An empty segment still sends one block: a bare 9-byte header with the last-block
                // flag set.
                if (total == 0) total = 1;
                int i = 0;
                while (i < total) {
                    // Buffer holds the 4-byte rid, 4-byte block index, 1-byte flag, then this
                    // block's slice of the segment.
                    binBuf = ByteBuffer.allocate(9 + Math.min(65536, bytes.length - i * 65536));
                    binBuf.putInt(reqId);
                    binBuf.putInt(i);
                    binBuf.put((byte) (i == total - 1 ? 1 : 0));
                    binBuf.put(bytes, i * 65536, Math.min(65536, bytes.length - i * 65536));
                    ((Buffer) binBuf).flip();
                    int w = 0;
                    // Espera o buffer do canal cair abaixo de 4MB (no máximo 2000 esperas de 5ms).
                    while (true) {
                        // Stops waiting when the channel closes, the backlog drops to 4 MiB or
                        // less, or after 2000 waits of 5 ms (about 10 s), in which case the block
                        // is sent anyway.
                        if (!peer.isChannelOpen() || peer.dataChannel.bufferedAmount() <= 4194304L || w >= 2000) {
                            break;
                        }
                        try {
                            Thread.sleep(5L);
                            w++;
                        } catch (InterruptedException ignored) {
                            // Interruption abandons the remaining blocks; the peer never receives
                            // a last-block flag.
                            return;
                        }
                    }
                    if (!peer.isChannelOpen()) {
                        return;
                    }
                    try {
                        // The true flag marks the message as binary; i only advances after a
                        // successful send, and a send failure ends the transfer.
                        peer.dataChannel.send(new DataChannel.Buffer(binBuf, true));
                        i++;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            }
            case 1: {
                Shell shellVar = (Shell) target;

                List items = (List) payload;
                if (items.isEmpty()) {
                    // Empty list: the fallback item becomes a one-element list and index 0 is
                    // selected.
                    ArrayList single = new ArrayList<>();
                    single.add(extra);
                    shellVar.selectChannel(0, single);
                    return;
                }
                shellVar.selectChannel(requestId, items);
                return;
            }
            default: {
                // Aquece as URLs ao vivo da lista (exceto a do índice atual) enquanto o item continua ativo.
                Shell shellVar = (Shell) target;
                JSONArray list = (JSONArray) payload;
                for (int i = 0; i < list.length(); i++) {
                    // Skips the entry at requestId, which is already playing.
                    if (i == requestId) continue;
                    // Checked before each entry, so prefetching stops as soon as it is turned off
                    // or prefetchItem is replaced by a different object.
                    if (!shellVar.prefetchActive || shellVar.prefetchItem != extra) {
                        return;
                    }
                    try {
                        String id = list.optJSONObject(i).optString("id");
                        if (id != null && !id.isEmpty()) {
                            // A fresh warm URL is requested from the server for each id before
                            // warmStream fetches it.
                            String liveUrl = ApiClient.liveWarmUrl(id).optString("url", "");
                            if (!liveUrl.isEmpty()) {
                                ApiClient.warmStream(android.support.v4.media.session.b_2.playbackUrl(liveUrl));
                            }
                            // 800 ms pause only after ids that were non-empty; errors for one
                            // entry are swallowed and the loop moves on.
                            Thread.sleep(800L);
                        }
                    } catch (Exception ignored) {}
                }
                return;
            }
        }
    }

    /**
     * General constructor used for modes 0 and 2 or above; arguments map straight onto the fields.
     */
    public P2pTask(Object target, Object payload, int requestId, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.requestId = requestId;
        this.extra = extra;
    }
}
