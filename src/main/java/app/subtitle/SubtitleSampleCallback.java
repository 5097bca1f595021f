/*
 * Two-purpose callback whose owner changes meaning with the constructor. Built with a
 * SubtitleTrackOutput, it accepts PeriodWindow results, encodes their cues and writes them as one
 * sample. Built with a StatsEvent, it adds a duration and a count to per-session totals in a
 * StatsCollector. Call only the method that matches the constructor, since each casts owner to its
 * own type.
 */
package app.subtitle;

import app.base.ByteScanner;
import app.base.Checks;
import app.base.ListenerEvent;
import app.base.ValueConsumer;
import com.google.common.collect.ImmutableList;
import app.media.MediaTimeline;
import app.source.PeriodId;
import app.stats.StatsCollector;
import app.stats.StatsEvent;
import app.support.Utility;

import java.util.HashMap;

public final class SubtitleSampleCallback implements ValueConsumer, ListenerEvent {
    public final Object owner;
    public final int flags;
    public final long offsetUs;

    public SubtitleSampleCallback(SubtitleTrackOutput trackOutput, long offsetUs, int flags) {
        this.owner = trackOutput;
        this.offsetUs = offsetUs;
        this.flags = flags;
    }

    @Override
    public void accept(Object parsedCues) {
        PeriodWindow periodWindow = (PeriodWindow) parsedCues;
        SubtitleTrackOutput trackOutput = (SubtitleTrackOutput) this.owner;
        // A format must already be set on the track output.
        Checks.checkNotNull(trackOutput.currentFormat);
        ImmutableList cues = periodWindow.cues;
        trackOutput.cueEncoder.getClass();
        // Cues are encoded together with the window's duration into one byte array, which becomes
        // the sample body.
        byte[] encoded = Utility.encodeCues(periodWindow.durationUs, cues);
        ByteScanner scratch = trackOutput.scratch;
        scratch.getClass();
        scratch.reset(encoded.length, encoded);
        trackOutput.output.writeData(encoded.length, scratch);
        // The top bit of flags is cleared before the flags are used as sample flags.
        int sampleFlags = this.flags & Integer.MAX_VALUE;
        long timeUs = this.offsetUs;
        long startUs = periodWindow.offsetUs;
        // With an unset start, the sample time is offsetUs alone, and the format must carry no
        // sample offset (Long.MAX_VALUE). Otherwise a missing format offset gives offsetUs plus
        // start, and a present one gives start plus that offset, ignoring offsetUs. Example:
        // offsetUs 1,000,000 and start 500,000 give 1,500,000, or 2,500,000 with a format offset
        // of 2,000,000.
        if (startUs == -9223372036854775807L) {
            Checks.checkState(trackOutput.currentFormat.sampleOffsetUs == Long.MAX_VALUE);
        } else {
            long sampleOffsetUs = trackOutput.currentFormat.sampleOffsetUs;
            if (sampleOffsetUs == Long.MAX_VALUE) {
                timeUs += startUs;
            } else {
                timeUs = startUs + sampleOffsetUs;
            }
        }
        trackOutput.output.writeMetadata(timeUs, sampleFlags, encoded.length, 0, null);
    }

    @Override
    public void invoke(Object metadata) {
        StatsCollector collector = (StatsCollector) metadata;
        collector.getClass();
        StatsEvent event = (StatsEvent) this.owner;
        PeriodId periodId = event.periodId;
        // Events without a period are ignored.
        if (periodId != null) {
            MediaTimeline timeline = event.timeline;
            String metadataKey = collector.sessionTracker.sessionKey(timeline, periodId);
            HashMap totalDurationMs = collector.totalDurationMs;
            Long previousDuration = (Long) totalDurationMs.get(metadataKey);
            HashMap accessCount = collector.accessCount;
            Long previousCount = (Long) accessCount.get(metadataKey);
            // Totals are keyed by the session key; a missing entry counts as 0. In this mode
            // offsetUs adds to the duration total and flags adds to the count.
            totalDurationMs.put(metadataKey, Long.valueOf((previousDuration == null ? 0L : previousDuration.longValue()) + this.offsetUs));
            accessCount.put(metadataKey, Long.valueOf((previousCount == null ? 0L : previousCount.longValue()) + this.flags));
        }
    }

    public SubtitleSampleCallback(StatsEvent statsEvent, int flags, long offsetUs, long bitrate) {
        this.owner = statsEvent;
        this.flags = flags;
        this.offsetUs = offsetUs;
    }
}
