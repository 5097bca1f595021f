package app.subtitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Parsed cue groups as a timeline: each group shows from its start, and an end clears it.
public final class SubtitleResult implements CueTimeline {
    public final long[] timesUs;
    public final ArrayList cues = new ArrayList();

    public SubtitleResult(List windows) {
        ArrayList<PeriodWindow> sorted = new ArrayList<PeriodWindow>(windows);
        Collections.sort(sorted, Comparator.comparingLong(w -> w.offsetUs == -9223372036854775807L ? 0 : w.offsetUs));
        ArrayList<Long> times = new ArrayList<Long>();
        for (PeriodWindow window : sorted) {
            long startUs = window.offsetUs == -9223372036854775807L ? 0 : window.offsetUs;
            times.add(startUs);
            this.cues.add(window.cues);
            if (window.durationUs != -9223372036854775807L) {
                times.add(startUs + window.durationUs);
                this.cues.add(Collections.emptyList());
            }
        }
        this.timesUs = new long[times.size()];
        for (int i = 0; i < this.timesUs.length; i++) {
            this.timesUs[i] = times.get(i);
        }
    }

    @Override
    public int getCount() {
        return this.timesUs.length;
    }

    @Override
    public List getCues(long timeUs) {
        int index = this.timesUs.length - 1;
        while (index >= 0 && this.timesUs[index] > timeUs) {
            index--;
        }
        return index < 0 ? Collections.emptyList() : (List) this.cues.get(index);
    }

    // Index of the first change after timeUs, or -1.
    @Override
    public int getIndexForTime(long timeUs) {
        for (int i = 0; i < this.timesUs.length; i++) {
            if (this.timesUs[i] > timeUs) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getTimeUs(int index) {
        return this.timesUs[index];
    }
}
