/*
 * Sits between an extractor and a track's real sink. setFormat picks a decoder whenever the format
 * object changes; with a decoder, the format sent downstream carries the cue MIME type and keeps
 * the original type in codecs. writeData appends bytes to a growable buffer spanning
 * sampleDataStart to sampleDataEnd. writeMetadata hands each finished sample to the decoder
 * asynchronously and then drops its bytes.
 */
package app.subtitle;

import app.base.ByteScanner;
import app.base.CommonUtil;
import app.extractor.SampleSink;
import app.media.TrackFormat;
import app.media.TrackFormatBuilder;
import app.support.Utility;

// A text track's sink: with a decoder for its format, each sample is parsed and written on as cue samples;
// without one, everything passes through.
public final class SubtitleTrackOutput implements SampleSink {
    public final SampleSink output;
    public final SubtitleDecoderFactory factory;
    public final Utility cueEncoder = new Utility(4);
    public final ByteScanner scratch = new ByteScanner();
    public SubtitleDecoder decoder;
    public TrackFormat currentFormat;
    public byte[] sampleData = CommonUtil.EMPTY_BYTES;
    public int sampleDataStart;
    public int sampleDataEnd;

    public SubtitleTrackOutput(SampleSink output, SubtitleDecoderFactory factory) {
        this.output = output;
        this.factory = factory;
    }

    @Override
    public void setFormat(TrackFormat format) {
        // Formats are compared by identity: a new but equal format object creates a new decoder,
        // while the same object keeps the current one.
        if (format != this.currentFormat) {
            this.currentFormat = format;
            this.decoder = this.factory.supportsFormat(format) ? this.factory.createDecoder(format) : null;
        }
        if (this.decoder == null) {
            this.output.setFormat(format);
            return;
        }
        TrackFormatBuilder builder = format.toBuilder();
        builder.sampleMimeType = "application/x-media3-cues";
        builder.codecs = format.sampleMimeType;
        // Times are made final here, so nothing downstream adds an offset.
        builder.sampleOffsetUs = Long.MAX_VALUE;
        // The factory's answer for this format is stored in cueBehavior of the format sent
        // downstream.
        builder.cueBehavior = this.factory.getFormatSupport(format);
        this.output.setFormat(new TrackFormat(builder));
    }

    @Override
    public void writeData(int length, ByteScanner data) {
        if (this.decoder == null) {
            this.output.writeData(length, data);
            return;
        }
        // The buffer grows only when the space after sampleDataEnd is too small. Live bytes move
        // to the front of a new array sized at least double; for example, 10 kept bytes and 30
        // incoming give 40.
        if (this.sampleData.length - this.sampleDataEnd < length) {
            int kept = this.sampleDataEnd - this.sampleDataStart;
            byte[] grown = new byte[Math.max(kept * 2, kept + length)];
            System.arraycopy(this.sampleData, this.sampleDataStart, grown, 0, kept);
            this.sampleData = grown;
            this.sampleDataStart = 0;
            this.sampleDataEnd = kept;
        }
        data.readBytes(this.sampleData, this.sampleDataEnd, length);
        this.sampleDataEnd += length;
    }

    @Override
    public void writeMetadata(long timeUs, int flags, int size, int offset, Object cryptoData) {
        if (this.decoder == null) {
            this.output.writeMetadata(timeUs, flags, size, offset, cryptoData);
            return;
        }
        // The sample ends offset bytes before the newest data; for example, end 100, offset 20 and
        // size 30 give start 50.
        int start = this.sampleDataEnd - offset - size;
        this.decoder.decodeAsync(this.sampleData, start, size, SeekTime.UNSET, new SubtitleSampleCallback(this, timeUs, flags));
        // Bytes up to the sample's end are dropped. When nothing remains, both indices return to
        // 0, so the next sample reuses the buffer from its start.
        this.sampleDataStart = start + size;
        if (this.sampleDataStart == this.sampleDataEnd) {
            this.sampleDataStart = 0;
            this.sampleDataEnd = 0;
        }
    }
}
