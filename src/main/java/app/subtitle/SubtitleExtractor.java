/*
 * Extractor that reads a whole subtitle file into memory, hands it to a SubtitleDecoder once input
 * ends, and exposes the result as a single cue track. It runs as a state machine: 0 before init, 1
 * ready to load, 2 loading, 3 skipping input after a seek, 4 finished, 5 released. init must
 * precede read and seek. After parsing, the samples list is sorted and its times are cached, so a
 * later seek skips the input and replays the stored samples from the seek time without parsing
 * again.
 */
package app.subtitle;

import app.base.ByteScanner;
import app.base.Checks;
import app.base.CommonUtil;
import app.extractor.ExtractorSink;
import app.extractor.IndexSeekMap;
import app.extractor.InputSource;
import app.extractor.MediaExtractor;
import app.extractor.SampleSink;
import app.extractor.SeekPosition;
import app.extractor.StreamInput;
import app.media.MimeUtil;
import app.media.ParseFailure;
import app.media.TrackFormat;
import app.media.TrackFormatBuilder;
import app.support.Utility;
import app.util.TaggedCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class SubtitleExtractor implements MediaExtractor {
    /**
     * Track sink obtained in init; writeSample requires it to be set.
     */
    public SampleSink output;
    public final ArrayList samples;
    public final SubtitleDecoder parser;
    /**
     * Number of valid bytes at the front of sampleData while loading.
     */
    public int dataSize;
    /**
     * Last requested seek time, or the unset sentinel when no seek was made; it steers both the
     * parser start and the replay position.
     */
    public long seekUs;
    public byte[] sampleData;
    public final Utility scratch;
    /**
     * Single scanner reused to wrap each sample's bytes for writeData.
     */
    public final ByteScanner tmp;
    public int state;
    public final TrackFormat format;
    /**
     * Sample times in sorted order, parallel to samples, searched when replaying after a seek.
     */
    public long[] sampleTimesUs;

    public SubtitleExtractor(SubtitleDecoder subtitleDecoder, TrackFormat trackFormat) {
        this.parser = subtitleDecoder;
        this.scratch = new Utility(4);
        this.sampleData = CommonUtil.EMPTY_BYTES;
        this.tmp = new ByteScanner();
        // The output format copies the input format but relabels its sample type as encoded cues,
        // keeps the codecs, and records the parser's codec id as cueBehavior.
        TrackFormatBuilder builder = trackFormat.toBuilder();
        builder.sampleMimeType = MimeUtil.normalize("application/x-media3-cues");
        builder.codecs = trackFormat.codecs;
        builder.cueBehavior = subtitleDecoder.getCodecId();
        this.format = new TrackFormat(builder);
        this.samples = new ArrayList();
        this.state = 0;
        this.sampleTimesUs = CommonUtil.EMPTY_LONGS;
        this.seekUs = -9223372036854775807L;
    }

    public final void writeSample(SubtitleSample sample) {
        // Fails unless init has already set output.
        Checks.checkNotNull(this.output);
        byte[] data = sample.data;
        int length = data.length;
        ByteScanner scanner = this.tmp;
        scanner.getClass();
        scanner.reset(data.length, data);
        this.output.writeData(length, scanner);
        // The metadata covers exactly the bytes just written, with size equal to the array length
        // and offset 0, timestamped with the sample's own time.
        this.output.writeMetadata(sample.timeUs, 1, length, 0, null);
    }

    @Override
    public final MediaExtractor getUnderlying() {
        return this;
    }

    @Override
    public final boolean sniff(InputSource input) {
        // Never rejects input.
        return true;
    }

    @Override
    public final void seek(long position, long timeUs) {
        // Seeking is not allowed before init or after release.
        Checks.checkState(this.state != 0 && this.state != 5);
        this.seekUs = timeUs;
        // A seek during loading discards the partial read: state 1 resets dataSize and rereads
        // from the start.
        if (this.state == 2) {
            this.state = 1;
        }
        // After parsing, a seek switches to skip-and-replay instead of parsing again.
        if (this.state == 4) {
            this.state = 3;
        }
    }

    @Override
    public final void init(ExtractorSink sink) {
        Checks.checkState(this.state == 0);
        SampleSink track = sink.track(0, 3);
        this.output = track;
        track.setFormat(this.format);
        sink.endTracks();
        // One seek point at time 0 and byte 0, with unset duration, so every seek restarts reading
        // from the beginning of the file.
        sink.seekMap(new IndexSeekMap(-9223372036854775807L, new long[]{0}, new long[]{0}));
        this.state = 1;
    }

    @Override
    public final int read(InputSource input, SeekPosition seekPosition) throws IOException {
        int f;
        int p;
        SeekTime cueReplacementBehavior;
        Checks.checkState(this.state != 0 && this.state != 5);
        if (this.state == 1) {
            // The buffer is presized to the declared input length, and checkedCast throws if that
            // exceeds int range. An unknown length (-1) starts at 1024 bytes. An existing larger
            // buffer is kept.
            if (((StreamInput) input).length != -1) {
                f = com.google.common.primitives.Ints.checkedCast(((StreamInput) input).length);
            } else {
                f = 1024;
            }
            if (f > this.sampleData.length) {
                this.sampleData = new byte[f];
            }
            this.dataSize = 0;
            this.state = 2;
        }
        if (this.state == 2) {
            byte[] data = this.sampleData;
            // A full buffer grows by 1024 bytes before each read. Example: with unknown length and
            // 1024 bytes allocated, once 1024 bytes have been read, the next call copies them into
            // a 2048-byte array.
            if (data.length == this.dataSize) {
                this.sampleData = Arrays.copyOf(data, data.length + 1024);
            }
            byte[] buffer = this.sampleData;
            int length = buffer.length;
            int offset = this.dataSize;
            // read may return fewer bytes than requested; -1 marks end of input and adds nothing.
            p = ((StreamInput) input).read(buffer, offset, length - offset);
            if (p != -1) {
                this.dataSize += p;
            }
            long inputLength = ((StreamInput) input).length;
            // Parsing starts once the declared length has been read, or at end of input when the
            // length is unknown or the input is shorter than declared.
            if ((inputLength != -1 && this.dataSize == inputLength) || p == -1) {
                try {
                    long seekTimeUs = this.seekUs;
                    // A prior seek is passed to the parser as a SeekTime with the flag true;
                    // otherwise UNSET is passed.
                    if (seekTimeUs != -9223372036854775807L) {
                        cueReplacementBehavior = new SeekTime(seekTimeUs, true);
                    } else {
                        cueReplacementBehavior = SeekTime.UNSET;
                    }
                    this.parser.decodeAsync(this.sampleData, 0, this.dataSize, cueReplacementBehavior, new TaggedCallback(1, this));
                    // Sorting uses SubtitleSample's time order, so the sampleTimesUs array built
                    // next is ascending.
                    Collections.sort(this.samples);
                    this.sampleTimesUs = new long[this.samples.size()];
                    for (int i = 0; i < this.samples.size(); i++) {
                        this.sampleTimesUs[i] = ((SubtitleSample) this.samples.get(i)).timeUs;
                    }
                    // The raw bytes are not needed after parsing and are released here.
                    this.sampleData = CommonUtil.EMPTY_BYTES;
                } catch (RuntimeException e) {
                    // Any runtime failure in parsing or sorting becomes a malformed-input
                    // ParseFailure, and state stays at 2.
                    throw ParseFailure.malformed(e, "SubtitleParser failed.");
                }
                this.state = 4;
            }
        }
        if (this.state == 3) {
            // Each call skips the declared length, or 1024 bytes when the length is unknown. read
            // keeps returning 0 until skip reports end of input.
            if (((StreamInput) input).length != -1) {
                p = com.google.common.primitives.Ints.checkedCast(((StreamInput) input).length);
            } else {
                p = 1024;
            }
            if (((StreamInput) input).skip(p) == -1) {
                long seekTimeUs = this.seekUs;
                int index = 0;
                // Replay starts at the index ceilIndex gives for the seek time in sampleTimesUs;
                // with no seek, every sample is written.
                if (seekTimeUs != -9223372036854775807L) {
                    index = CommonUtil.ceilIndex(this.sampleTimesUs, seekTimeUs, true);
                }
                while (index < this.samples.size()) {
                    writeSample((SubtitleSample) this.samples.get(index));
                    index++;
                }
                this.state = 4;
            }
        }
        // -1 tells the caller the input is finished; 0 asks it to call read again.
        if (this.state == 4) {
            return -1;
        }
        return 0;
    }

    @Override
    public final void release() {
        // Release is idempotent, and later seek or read calls fail their state check.
        if (this.state == 5) {
            return;
        }
        this.parser.release();
        this.state = 5;
    }
}
