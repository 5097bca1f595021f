/*
 * Decoder output buffer that presents another CueTimeline shifted by timeOffsetUs. Lookups
 * subtract the offset from the query time before delegating, and event times get the offset added
 * back. Every query dereferences the delegate through getClass, so it must be set first. How the
 * buffer is handed back on release depends on which constructor built it.
 */
package app.subtitle;

import app.caption.QueueDecoder;
import app.decoder.OutputBuffer;
import app.text.CueDecoderBase;
import app.util.TaggedCallback;

import java.util.List;

public final class OffsetTimeline extends OutputBuffer implements CueTimeline {
    public CueTimeline delegate;
    public final int mode;
    public Object owner;
    public long timeOffsetUs;

    public OffsetTimeline(CueDecoderBase decoder) {
        this.mode = 0;
        this.owner = decoder;
    }

    @Override
    public final void clear() {
        super.clear();
        this.delegate = null;
    }

    @Override
    public final void release() {
        // Mode 0 comes from the decoder constructor and returns the buffer to that CueDecoderBase.
        // Mode 1 comes from the no-arg constructor and expects owner to have been set to a
        // TaggedCallback whose target is a QueueDecoder.
        switch (this.mode) {
            case 0:
                ((CueDecoderBase) this.owner).releaseOutputBuffer(this);
                return;
            default:
                TaggedCallback callback = (TaggedCallback) this.owner;
                callback.getClass();
                QueueDecoder decoder = (QueueDecoder) callback.target;
                decoder.getClass();
                // Clearing before re-pooling drops the delegate, so a reused buffer never answers
                // with a stale timeline.
                clear();
                decoder.availableOutputs.add(this);
                return;
        }
    }

    @Override
    public final int getCount() {
        CueTimeline cueTimeline = this.delegate;
        cueTimeline.getClass();
        return cueTimeline.getCount();
    }

    @Override
    public final List getCues(long timeUs) {
        CueTimeline cueTimeline = this.delegate;
        cueTimeline.getClass();
        // Example: with timeOffsetUs 2,000,000, a query at 5,000,000 asks the delegate for
        // 3,000,000.
        return cueTimeline.getCues(timeUs - this.timeOffsetUs);
    }

    @Override
    public final int getIndexForTime(long timeUs) {
        CueTimeline cueTimeline = this.delegate;
        cueTimeline.getClass();
        return cueTimeline.getIndexForTime(timeUs - this.timeOffsetUs);
    }

    @Override
    public final long getTimeUs(int index) {
        CueTimeline cueTimeline = this.delegate;
        cueTimeline.getClass();
        return cueTimeline.getTimeUs(index) + this.timeOffsetUs;
    }

    public OffsetTimeline() {
        this.mode = 1;
    }
}
