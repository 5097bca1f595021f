/*
 * The format comes first. Sample bytes may arrive in several writeData calls, and writeMetadata
 * then describes a sample of size bytes that ends offset bytes before the newest data.
 */
package app.extractor;

import app.base.ByteScanner;
import app.media.TrackFormat;

// One track's output (Media3 TrackOutput): the format, then sample bytes followed by their metadata (flags 1 = key frame).
public interface SampleSink {
    void setFormat(TrackFormat format);

    void writeData(int length, ByteScanner data);

    void writeMetadata(long timeUs, int flags, int size, int offset, Object cryptoData);
}
