/*
 * Creates subtitle decoders for a TrackFormat and reports whether, and how well, a format is
 * supported.
 */
package app.subtitle;

import app.media.TrackFormat;
import app.support.Utility;

public interface SubtitleDecoderFactory {
    Utility EMPTY_BUFFER = new Utility(6);

    SubtitleDecoder createDecoder(TrackFormat format);

    int getFormatSupport(TrackFormat format);

    boolean supportsFormat(TrackFormat format);
}
