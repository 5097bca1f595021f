/*
 * Parsed subtitle sample pairing a timestamp with its encoded bytes. Ordering compares timestamps
 * only, so sorting puts samples in time order.
 */
package app.subtitle;

public final class SubtitleSample implements Comparable {
    public final byte[] data;
    public final long timeUs;

    public SubtitleSample(long timeUs, byte[] data) {
        this.timeUs = timeUs;
        this.data = data;
    }

    @Override
    public final int compareTo(Object other) {
        return Long.compare(this.timeUs, ((SubtitleSample) other).timeUs);
    }
}
