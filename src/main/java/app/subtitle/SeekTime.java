/*
 * Immutable pair of a start time and a flag. UNSET is one shared instance with the flag off, and
 * SubtitleTrackOutput passes it for every sample it decodes.
 */
package app.subtitle;

// What a SubtitleDecoder should output: all cues (UNSET), or with outputAllCues the cues from startTimeUs first, then the earlier ones.
public final class SeekTime {
    public static final SeekTime UNSET = new SeekTime(-9223372036854775807L, false);
    public final long startTimeUs;
    public final boolean outputAllCues;

    public SeekTime(long startTimeUs, boolean outputAllCues) {
        this.startTimeUs = startTimeUs;
        this.outputAllCues = outputAllCues;
    }
}
