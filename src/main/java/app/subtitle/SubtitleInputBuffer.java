/*
 * Decoder input buffer that also carries the sample's presentation time in microseconds.
 */
package app.subtitle;

import app.decoder.InputBuffer;

public class SubtitleInputBuffer extends InputBuffer {
    public long timeUs;

    public SubtitleInputBuffer(int mode) {
        super(mode);
    }
}
