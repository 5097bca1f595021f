/*
 * A caller checks the container with sniff, hands the sink to init, then calls read until it
 * returns -1. seek restarts reading at a byte position and time, and release ends the extractor.
 */
package app.extractor;

import java.io.IOException;

// Reads a container and writes its tracks to an ExtractorSink (Media3 Extractor).
public interface MediaExtractor {
    MediaExtractor getUnderlying();

    boolean sniff(InputSource input) throws IOException;

    void init(ExtractorSink sink);

    // 0 = call again, -1 = end of input.
    int read(InputSource input, SeekPosition seekPosition) throws IOException;

    void seek(long position, long timeUs);

    void release();
}
