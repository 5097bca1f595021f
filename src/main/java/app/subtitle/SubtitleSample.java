package app.subtitle;

public final class SubtitleSample implements Comparable {
    public final byte[] data;
    public final long timeUs;

    public SubtitleSample(long j, byte[] bArr) {
        this.timeUs = j;
        this.data = bArr;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        return Long.compare(this.timeUs, ((SubtitleSample) obj).timeUs);
    }
}
