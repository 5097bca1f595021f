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

    public ChannelObserver(PeerLink peerLink) {
        this.peer = peerLink;
    }

    @Override
    public final void onBufferedAmountChange(long amount) {
    }

    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        PeerLink peerLink = this.peer;
        P2pEngine engine = peerLink.swarm;
        String peerId = peerLink.peerId;
        try {
            if (buffer.binary) {
                ByteBuffer data = buffer.data;
                // Binary frame: request id, chunk index, flags byte, then the chunk payload.
                if (data.remaining() >= 9) {
                    int requestId = data.getInt();
                    int chunkIndex = data.getInt();
                    byte flags = data.get();
                    byte[] chunk = new byte[data.remaining()];
                    data.get(chunk);
                    PendingRequest request = (PendingRequest) engine.pendingRequests.get(requestId);
                    // The lowest flag bit marks the last chunk, which fixes the expected chunk count.
                    boolean lastChunk = (flags & 1) != 0;
                    boolean acceptChunk = request != null && chunkIndex >= 0
                            && (request.expectedChunks <= 0 || chunkIndex < request.expectedChunks);
                    if (acceptChunk && lastChunk) {
                        if (chunkIndex == Integer.MAX_VALUE
                                || (request.expectedChunks > 0 && request.expectedChunks != chunkIndex + 1)) {
                            acceptChunk = false;
                        } else {
                            for (Object key : request.chunks.keySet()) {
                                if (((Integer) key).intValue() > chunkIndex) {
                                    acceptChunk = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (acceptChunk) {
                        request.chunks.put(chunkIndex, chunk);
                        request.lastUpdateMs = System.currentTimeMillis();
                        if (lastChunk) {
                            chunkIndex++;
                            request.expectedChunks = chunkIndex;
                        }
                        if (request.expectedChunks > 0 && request.chunks.size() >= request.expectedChunks) {
                            Iterator sizes = request.chunks.values().iterator();
                            int totalLength = 0;
                            while (sizes.hasNext()) {
                                totalLength += ((byte[]) sizes.next()).length;
                            }
                            byte[] assembled = new byte[totalLength];
                            Iterator parts = request.chunks.values().iterator();
                            int position = 0;
                            while (parts.hasNext()) {
                                byte[] part = (byte[]) parts.next();
                                System.arraycopy(part, 0, assembled, position, part.length);
                                position += part.length;
                            }
                            request.payload = assembled;
                            request.latch.countDown();
                        }
                    }
                }
            } else {
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                String text = new String(bytes, StandardCharsets.UTF_8);
                int unusedMarker = SafeJsonObject.marker;
                JSONObject message = null;
                try {
                    message = new JSONObject(text);
                } catch (Exception e) {
                }
                if (message != null) {
                    String type = message.optString("m", "");
                    if ("have".equals(type)) {
                        String segment = message.optString("seg", "");
                        if (!segment.isEmpty()) {
                            engine.haveCount += 1L;
                            engine.markSegmentAvailable(segment, peerId);
                        }
                    } else if ("haveall".equals(type)) {
                        JSONArray segments = message.optJSONArray("segs");
                        if (segments != null) {
                            for (int i = 0; i < segments.length(); i++) {
                                String segment = segments.optString(i, "");
                                if (!segment.isEmpty()) {
                                    engine.haveCount += 1L;
                                    engine.markSegmentAvailable(segment, peerId);
                                }
                            }
                        }
                    } else if ("req".equals(type)) {
                        engine.requestCount += 1L;
                        int requestId = message.optInt("rid", 0);
                        String segment = message.optString("seg", "");
                        PeerLink requester = (PeerLink) engine.peers.get(peerId);
                        if (requester != null) {
                            engine.taskExecutor.execute(new SegmentServeTask(engine, requester, requestId, segment, 0));
                        }
                    } else if ("mis".equals(type)) {
                        PendingRequest request = (PendingRequest) engine.pendingRequests.get(message.optInt("rid", 0));
                        if (request != null) {
                            request.latch.countDown();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onStateChange() {
        PeerLink peerLink = this.peer;
        DataChannel dataChannel = peerLink.dataChannel;
        if (dataChannel != null && dataChannel.state() == DataChannel.State.OPEN) {
            Log.i("P2pEngine", "\u2705 DataChannel ABERTO com peer=" + peerLink.peerId + " (swarm=" + peerLink.swarm.currentSession + ")");
            peerLink.swarm.taskExecutor.execute(new ChannelTask(2, this));
        }
    }
}
