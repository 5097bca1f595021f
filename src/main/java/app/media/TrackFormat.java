/*
 * Immutable format copied field by field from a builder. toBuilder copies the same four fields
 * back, so a caller can change some of them and build a new format.
 */
package app.media;

// A track's format (Media3 Format); built from a TrackFormatBuilder.
public final class TrackFormat {
    public final String sampleMimeType;
    public final String codecs;
    // Long.MAX_VALUE: sample times are used as they are.
    public final long sampleOffsetUs;
    public final int cueBehavior;
    // Read only by SortComparator kind 6 (a track selector's bitrate order).
    public int bitrate;

    public TrackFormat(TrackFormatBuilder builder) {
        this.sampleMimeType = builder.sampleMimeType;
        this.codecs = builder.codecs;
        this.sampleOffsetUs = builder.sampleOffsetUs;
        this.cueBehavior = builder.cueBehavior;
    }

    public TrackFormatBuilder toBuilder() {
        TrackFormatBuilder builder = new TrackFormatBuilder();
        builder.sampleMimeType = this.sampleMimeType;
        builder.codecs = this.codecs;
        builder.sampleOffsetUs = this.sampleOffsetUs;
        builder.cueBehavior = this.cueBehavior;
        return builder;
    }
}
