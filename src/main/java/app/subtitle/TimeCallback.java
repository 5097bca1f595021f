/*
 * Buffer decoder that can also be given the current playback time in microseconds.
 */
package app.subtitle;

import app.decoder.BufferDecoder;

public interface TimeCallback extends BufferDecoder {
    void setTimeUs(long timeUs);
}
