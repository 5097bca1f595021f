/*
 * Contract for subtitle parsers. Whole or ranged byte input is parsed into cues that are either
 * delivered to a callback or returned as a CueTimeline, and release frees the parser.
 */
package app.subtitle;

import app.base.ValueConsumer;
import app.util.TaggedCallback;

public interface SubtitleDecoder {
    void decode(byte[] data, SeekTime cueReplacementBehavior, TaggedCallback consumer);

    void decodeAsync(byte[] data, int offset, int length, SeekTime cueReplacementBehavior, ValueConsumer consumer);

    int getCodecId();

    CueTimeline parseCues(byte[] data, int offset, int length);

    void release();
}
