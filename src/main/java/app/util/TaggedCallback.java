package app.util;

import app.base.ValueConsumer;
import app.subtitle.PeriodWindow;
import app.subtitle.SubtitleExtractor;
import app.subtitle.SubtitleSample;
import app.support.Utility;

// Small callbacks merged into one class: kind 1 takes a parsed cue group for a SubtitleExtractor;
// the other kind only carries the QueueDecoder that gets its buffers back (see OffsetTimeline.release).
public final class TaggedCallback implements ValueConsumer {
    public final int kind;
    public final Object target;

    public TaggedCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        switch (this.kind) {
            case 1:
                PeriodWindow window = (PeriodWindow) value;
                SubtitleExtractor extractor = (SubtitleExtractor) this.target;
                SubtitleSample sample = new SubtitleSample(window.offsetUs, Utility.encodeCues(window.durationUs, window.cues));
                extractor.samples.add(sample);
                // Before a seek point, keep the group for later seeks but write only what still shows.
                if (extractor.seekUs == -9223372036854775807L || window.endUs >= extractor.seekUs) {
                    extractor.writeSample(sample);
                }
                return;
            default:
                return;
        }
    }
}
