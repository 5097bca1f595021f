/*
 * Immutable snapshot of a cue list with its start offset and duration. endUs is their sum, or the
 * unset sentinel when either input is that sentinel, so no meaningless end time is computed.
 */
package app.subtitle;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class PeriodWindow {
    public final ImmutableList cues;
    public final long durationUs;
    public final long endUs;
    public final long offsetUs;

    public PeriodWindow(List list, long offsetUs, long durationUs) {
        this.cues = ImmutableList.copyOf(list);
        this.offsetUs = offsetUs;
        this.durationUs = durationUs;
        this.endUs = (offsetUs == -9223372036854775807L || durationUs == -9223372036854775807L) ? -9223372036854775807L : offsetUs + durationUs;
    }
}
