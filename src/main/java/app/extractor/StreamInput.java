/*
 * Wraps an InputStream together with its length. read passes straight through to the stream, and
 * skip discards data by reading into a shared 4096-byte scratch buffer.
 */
package app.extractor;

import java.io.IOException;
import java.io.InputStream;

// An input read front to back; length is -1 when unknown, reads and skips return -1 at the end.
public final class StreamInput implements InputSource {
    public final InputStream in;
    public final long length;
    public final byte[] skipBuffer = new byte[4096];

    public StreamInput(InputStream in, long length) {
        this.in = in;
        this.length = length;
    }

    public int read(byte[] buffer, int offset, int count) throws IOException {
        return this.in.read(buffer, offset, count);
    }

    public int skip(int count) throws IOException {
        // Drops at most 4096 bytes per call and returns the count the stream actually gave, so
        // callers loop; for example, skip(10000) drops at most 4096 bytes.
        return this.in.read(this.skipBuffer, 0, Math.min(count, this.skipBuffer.length));
    }
}
