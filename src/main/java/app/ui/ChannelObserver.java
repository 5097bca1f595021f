/*
 * Handles data channel events for one peer of a P2pEngine swarm. Binary frames carry chunks of a
 * requested segment, which are reassembled into the matching pending ByteCache; once every chunk
 * is present, the joined bytes are stored and the waiting side is released through its latch. Text
 * frames are JSON control messages that announce held segments, request a segment, or report a
 * miss. Any exception while handling a message is swallowed, so a bad frame is dropped and the
 * channel stays up.
 */
package app.ui;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;

public final class ChannelObserver implements DataChannel.Observer {
    public final PeerLink peer;

    public ChannelObserver(PeerLink peer) {
        this.peer = peer;
    }

    @Override
    public final void onBufferedAmountChange(long amount) {
    }

    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        P2pEngine engine = peer.swarm;
        String peerId = peer.peerId;
        try {
            if (buffer.binary) {
                ByteBuffer data = buffer.data;
                // Binary frame: request id, chunk index, flags byte, then the chunk payload.
                if (data.remaining() >= 9) {
                    // The header is nine bytes, two four-byte ints plus the flag byte; everything
                    // after it is the payload, which may be empty.
                    int requestId = data.getInt();
                    int chunkIndex = data.getInt();
                    byte flags = data.get();
                    byte[] chunk = new byte[data.remaining()];
                    data.get(chunk);
                    // An unknown request id yields null, which rejects the chunk.
                    ByteCache request = engine.pendingRequests.get(requestId);
                    // The lowest flag bit marks the last chunk, which fixes the expected chunk count.
                    boolean lastChunk = (flags & 1) != 0;
                    // A status above 0 means the total chunk count is known, and indexes at or
                    // beyond it are refused.
                    boolean acceptChunk = request != null && chunkIndex >= 0
                            && (request.status <= 0 || chunkIndex < request.status);
                    // A last-chunk marker is refused if index + 1 would overflow, if it disagrees
                    // with an already recorded count, or if a chunk with a higher index has
                    // already arrived. Example: with chunks 0 and 3 stored, a last marker at index
                    // 2 is refused.
                    if (acceptChunk && lastChunk) {
                        if (chunkIndex == Integer.MAX_VALUE
                                || (request.status > 0 && request.status != chunkIndex + 1)) {
                            acceptChunk = false;
                        } else {
                            for (Object key : request.entries.keySet()) {
                                if (((Integer) key).intValue() > chunkIndex) {
                                    acceptChunk = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (acceptChunk) {
                        // A repeated index replaces the chunk stored earlier under it.
                        request.entries.put(chunkIndex, chunk);
                        request.loadedAt = System.currentTimeMillis();
                        if (lastChunk) {
                            // Example: a last chunk at index 4 sets status to 5.
                            chunkIndex++;
                            request.status = chunkIndex;
                        }
                        // Accepted indexes always lie in 0..status-1, so reaching status stored
                        // chunks means every index is present.
                        if (request.status > 0 && request.entries.size() >= request.status) {
                            // The first pass sums the lengths so the joined array is sized
                            // exactly. Parts are joined in the order entries iterates, which must
                            // be ascending chunk index for the bytes to come out right.
                            Iterator sizes = request.entries.values().iterator();
                            int totalLength = 0;
                            while (sizes.hasNext()) {
                                totalLength += ((byte[]) sizes.next()).length;
                            }
                            byte[] assembled = new byte[totalLength];
                            Iterator parts = request.entries.values().iterator();
                            int position = 0;
                            while (parts.hasNext()) {
                                byte[] part = (byte[]) parts.next();
                                System.arraycopy(part, 0, assembled, position, part.length);
                                position += part.length;
                            }
                            request.data = assembled;
                            // Counting down wakes whoever waits on this request, now that data is
                            // set.
                            request.ready.countDown();
                        }
                    }
                }
            } else {
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                String text = new String(bytes, StandardCharsets.UTF_8);
                JSONObject message = null;
                try {
                    // Text that is not JSON leaves message null and is ignored.
                    message = new JSONObject(text);
                } catch (Exception e) {
                }
                if (message != null) {
                    // Field m selects the frame type; unknown types are ignored.
                    String type = message.optString("m", "");
                    if ("have".equals(type)) {
                        // have names one segment the peer now holds; empty ids are skipped and not
                        // counted.
                        String segment = message.optString("seg", "");
                        if (!segment.isEmpty()) {
                            engine.haveReceivedCount += 1L;
                            engine.addOwner(segment, peerId);
                        }
                    } else if ("haveall".equals(type)) {
                        JSONArray segments = message.optJSONArray("segs");
                        if (segments != null) {
                            for (int i = 0; i < segments.length(); i++) {
                                String segment = segments.optString(i, "");
                                if (!segment.isEmpty()) {
                                    engine.haveReceivedCount += 1L;
                                    engine.addOwner(segment, peerId);
                                }
                            }
                        }
                    } else if ("req".equals(type)) {
                        // A request is counted even when the peer is no longer tracked. The reply
                        // runs on cachedPool only if the engine still has this peer; a missing rid
                        // defaults to 0.
                        engine.requestReceivedCount += 1L;
                        int requestId = message.optInt("rid", 0);
                        String segment = message.optString("seg", "");
                        PeerLink requester = engine.peers.get(peerId);
                        if (requester != null) {
                            engine.cachedPool.execute(new P2pTask(engine, requester, requestId, segment, 0));
                        }
                    } else if ("mis".equals(type)) {
                        // mis means the peer lacks the segment. The waiter is released without
                        // data being set here.
                        ByteCache request = engine.pendingRequests.get(message.optInt("rid", 0));
                        if (request != null) {
                            request.ready.countDown();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onStateChange() {
        DataChannel dataChannel = peer.dataChannel;
        // Only a transition to OPEN triggers work, which runs on cachedPool rather than on this
        // callback.
        if (dataChannel != null && dataChannel.state() == DataChannel.State.OPEN) {
            Log.i("P2pEngine", "\u2705 DataChannel ABERTO com peer=" + peer.peerId + " (swarm=" + peer.swarm.currentSession + ")");
            peer.swarm.cachedPool.execute(new ReconnectTask(2, this));
        }
    }
}
