package app.media;

/**
 * Mutable fields for a TrackFormat; sampleOffsetUs starts at Long.MAX_VALUE, which means no offset
 * is applied.
 */
public final class TrackFormatBuilder {
    public String sampleMimeType;
    public String codecs;
    public long sampleOffsetUs = Long.MAX_VALUE;
    public int cueBehavior;
}
