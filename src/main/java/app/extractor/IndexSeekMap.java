/*
 * Immutable holder of a duration and two parallel arrays: positions[i] is the byte offset for
 * timesUs[i]. The constructor keeps the arrays by reference and does not copy them.
 */
package app.extractor;

// Seek points of a stream: byte positions and their times.
public final class IndexSeekMap {
    public final long durationUs;
    public final long[] positions;
    public final long[] timesUs;

    public IndexSeekMap(long durationUs, long[] positions, long[] timesUs) {
        this.durationUs = durationUs;
        this.positions = positions;
        this.timesUs = timesUs;
    }
}
