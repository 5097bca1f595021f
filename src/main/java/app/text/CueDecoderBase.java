/*
 * Keeps a deque of free output buffers. releaseOutputBuffer clears each buffer before queueing it
 * at the tail, so a reused buffer starts empty.
 */
package app.text;

import app.subtitle.OffsetTimeline;

import java.util.ArrayDeque;

// Subtitle decoder base: released output buffers are cleared and kept for reuse.
public class CueDecoderBase {
    public final ArrayDeque availableOutputs = new ArrayDeque();

    public void releaseOutputBuffer(OffsetTimeline buffer) {
        buffer.clear();
        this.availableOutputs.add(buffer);
    }
}
