package app.subtitle;

import app.collect.FrozenList;

import java.util.List;

public final class PeriodWindow {
    public final FrozenList cues;
    public final long durationUs;
    public final long endUs;
    public final long offsetUs;

    public PeriodWindow(List list, long offsetUs, long durationUs) {
        this.cues = FrozenList.copyOf(list);
        this.offsetUs = offsetUs;
        this.durationUs = durationUs;
        this.endUs = (offsetUs == -9223372036854775807L || durationUs == -9223372036854775807L) ? -9223372036854775807L : offsetUs + durationUs;
    }
}
