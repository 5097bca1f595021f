/*
 * Tests the subtitle pipeline with hand-built parts: a line decoder, a factory that accepts only
 * "text/x-lines", a capturing sink and a fake container. The first test feeds a whole text file to
 * SubtitleExtractor and checks one cue sample per group, including after a seek and when the
 * length is unknown. The second runs SubtitleExtractorWrapper over a container and checks that the
 * text track is re-encoded and the video track passes through. The last two pin down
 * CommonUtil.ceilIndex and how a format's sample offset sets a cue's time.
 */
package app.subtitle;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.base.ByteScanner;
import app.base.CommonUtil;
import app.base.ValueConsumer;
import app.extractor.ExtractorSink;
import app.extractor.IndexSeekMap;
import app.extractor.InputSource;
import app.extractor.MediaExtractor;
import app.extractor.SampleSink;
import app.extractor.SeekPosition;
import app.extractor.StreamInput;
import app.media.TrackFormat;
import app.media.TrackFormatBuilder;
import app.support.Utility;
import app.util.TaggedCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric for the SparseArray of SubtitleTrackSet.
@RunWith(RobolectricTestRunner.class)
public class SubtitleExtractorTest {
    /**
     * Sample MIME type every transcoded text track is expected to carry.
     */
    static final String CUES = "application/x-media3-cues";

    // The caller's decoder: a cue format of this test, one group per line "startMs endMs text|text".
    static final class LineDecoder implements SubtitleDecoder {
        public void decode(byte[] data, SeekTime options, TaggedCallback consumer) {
            decodeAsync(data, 0, data.length, options, consumer);
        }

        public void decodeAsync(byte[] data, int offset, int length, SeekTime options, ValueConsumer consumer) {
            for (String line : new String(data, offset, length, UTF_8).split("\n")) {
                // The limit of 3 keeps spaces inside the text. For "2000 3000 b|c" this gives
                // start 2,000,000 µs, duration 1,000,000 µs and texts [b, c].
                String[] p = line.split(" ", 3);
                long startUs = Long.parseLong(p[0]) * 1000;
                consumer.accept(new PeriodWindow(asList(p[2].split("\\|")), startUs, Long.parseLong(p[1]) * 1000 - startUs));
            }
        }

        public int getCodecId() { return 1; }

        public CueTimeline parseCues(byte[] data, int offset, int length) { throw new UnsupportedOperationException(); }

        public void release() {}
    }

    static final SubtitleDecoderFactory FACTORY = new SubtitleDecoderFactory() {
        public SubtitleDecoder createDecoder(TrackFormat format) { return new LineDecoder(); }

        public int getFormatSupport(TrackFormat format) { return 1; }

        // Only this MIME type is transcoded by the wrapper; "video/x-raw" is not, so that track
        // passes through.
        public boolean supportsFormat(TrackFormat format) { return "text/x-lines".equals(format.sampleMimeType); }
    };

    static final class Track implements SampleSink {
        TrackFormat format;
        byte[] pending;
        final List<Long> times = new ArrayList<>();
        final List<Integer> flags = new ArrayList<>();
        final List<byte[]> samples = new ArrayList<>();

        public void setFormat(TrackFormat f) { format = f; }

        /**
         * Each call replaces pending, so one writeData is expected per sample before its
         * writeMetadata.
         */
        public void writeData(int length, ByteScanner data) { pending = new byte[length]; data.readBytes(pending, 0, length); }

        public void writeMetadata(long timeUs, int f, int size, int offset, Object crypto) { times.add(timeUs); flags.add(f); samples.add(pending); }
    }

    static final class Sink implements ExtractorSink {
        final HashMap<Integer, Track> tracks = new HashMap<>();

        /**
         * computeIfAbsent returns the same Track for an id on every call, so a second read after a
         * seek appends to the lists already held.
         */
        public SampleSink track(int id, int type) { return tracks.computeIfAbsent(id, k -> new Track()); }

        public void endTracks() {}

        public void seekMap(IndexSeekMap seekMap) {}
    }

    // A container with a text track (id 0, samples at 10 s, flagged decode-only) and a video track (id 1).
    static final class Container implements MediaExtractor {
        ExtractorSink sink;

        public MediaExtractor getUnderlying() { return this; }

        public boolean sniff(InputSource input) { return true; }

        public void init(ExtractorSink s) { sink = s; }

        public int read(InputSource input, SeekPosition position) {
            // The container's sample sits at 10 s, so the cues at 0 and 2 s are expected at 10 s
            // and 12 s.
            write(sink.track(0, 3), "text/x-lines", 10_000_000L, "0 1000 a\n2000 3000 b");
            write(sink.track(1, 2), "video/x-raw", 0, "v");
            // -1 ends the read loop after one call with both tracks written.
            return -1;
        }

        public void seek(long position, long timeUs) {}

        public void release() {}
    }

    static TrackFormat format(String mime, long offsetUs) {
        TrackFormatBuilder b = new TrackFormatBuilder();
        b.sampleMimeType = mime;
        // Long.MAX_VALUE here means no sample offset, so cue starts add to the sample time.
        b.sampleOffsetUs = offsetUs;
        return new TrackFormat(b);
    }

    static void write(SampleSink out, String mime, long timeUs, String body) {
        byte[] b = body.getBytes(UTF_8);
        ByteScanner s = new ByteScanner();
        s.reset(b.length, b);
        out.setFormat(format(mime, Long.MAX_VALUE));
        out.writeData(b.length, s);
        // The high bit is set on top of 1, yet the tests expect only 1 to reach the sink, so the
        // high bit is dropped on the way through.
        out.writeMetadata(timeUs, 1 | Integer.MIN_VALUE, b.length, 0, null);
    }

    static void readAll(MediaExtractor extractor, byte[] file, long length) throws IOException {
        StreamInput input = new StreamInput(new ByteArrayInputStream(file), length);
        // A fresh SeekPosition per call; reading stops only when the extractor reports -1.
        while (extractor.read(input, new SeekPosition()) != -1) {}
    }

    @Test
    public void extractorWritesOneSamplePerCueGroupAndRewritesAfterSeek() throws IOException {
        byte[] file = "0 1000 a\n2000 3000 b|c\n4000 5000 d\n".getBytes(UTF_8);
        SubtitleExtractor extractor = new SubtitleExtractor(new LineDecoder(), format("text/x-lines", Long.MAX_VALUE));
        Sink sink = new Sink();
        extractor.init(sink);
        readAll(extractor, file, file.length);
        Track track = sink.tracks.get(0);
        assertEquals(CUES, track.format.sampleMimeType);
        assertEquals(asList(0L, 2_000_000L, 4_000_000L), track.times);
        assertEquals(asList(1, 1, 1), track.flags);
        // The second group's sample holds a duration of 3000 − 2000 ms, i.e. 1,000,000 µs, and
        // both of its texts.
        assertArrayEquals(Utility.encodeCues(1_000_000L, asList("b", "c")), track.samples.get(1));

        // At 2.5 s the group "b|c" still shows, so writing starts again from it.
        extractor.seek(0, 2_500_000L);
        track.times.clear();
        readAll(extractor, file, file.length);
        assertEquals(asList(2_000_000L, 4_000_000L), track.times);

        // Of unknown length, only the bytes read reach the decoder, not the rest of the buffer.
        extractor = new SubtitleExtractor(new LineDecoder(), format("text/x-lines", Long.MAX_VALUE));
        extractor.init(sink = new Sink());
        // -1 as the length marks the stream as having no known size.
        readAll(extractor, file, -1);
        assertEquals(asList(0L, 2_000_000L, 4_000_000L), sink.tracks.get(0).times);
    }

    @Test
    public void wrapperTranscodesTextTrackAndPassesOthersThrough() throws IOException {
        SubtitleExtractorWrapper wrapper = new SubtitleExtractorWrapper(new Container(), FACTORY);
        Sink sink = new Sink();
        wrapper.init(sink);
        wrapper.read(null, new SeekPosition());
        Track text = sink.tracks.get(0);
        assertEquals(CUES, text.format.sampleMimeType);
        // The original MIME type is kept in codecs after the sample type becomes the cue type.
        assertEquals("text/x-lines", text.format.codecs);
        assertEquals(asList(10_000_000L, 12_000_000L), text.times);
        assertEquals(asList(1, 1), text.flags);
        // 3000 − 2000 ms gives the 1,000,000 µs duration; the second line has the single text "b".
        assertArrayEquals(Utility.encodeCues(1_000_000L, asList("b")), text.samples.get(1));
        Track video = sink.tracks.get(1);
        assertEquals("video/x-raw", video.format.sampleMimeType);
        assertEquals(asList(0L), video.times);
        assertArrayEquals("v".getBytes(UTF_8), video.samples.get(0));
    }

    @Test
    public void seekIndexIsTheFloorOfTheSeekTime() {
        long[] times = {0, 1000, 1000, 3000};
        // 1000 matches indices 1 and 2 and gives the first of them.
        assertEquals(1, CommonUtil.ceilIndex(times, 1000, true));
        // 2000 falls between 1000 and 3000 and gives index 2, the last entry below it.
        assertEquals(2, CommonUtil.ceilIndex(times, 2000, true));
        assertEquals(3, CommonUtil.ceilIndex(times, 9000, true));
        // A time below every entry clamps to 0, just as 9000 above every entry gives the last
        // index, 3.
        assertEquals(0, CommonUtil.ceilIndex(times, -5, true));
    }

    @Test
    public void aFormatSampleOffsetReplacesTheSampleTime() {
        // Without one (Long.MAX_VALUE) the cue start adds to the sample time, as the wrapper test shows.
        Track sink = new Track();
        SubtitleTrackOutput output = new SubtitleTrackOutput(sink, FACTORY);
        output.setFormat(format("text/x-lines", 500_000L));
        new SubtitleSampleCallback(output, 10_000_000L, 1).accept(new PeriodWindow(asList("a"), 2_000_000L, 1_000_000L));
        // The 10 s sample time is replaced by the 500,000 µs offset, and the 2,000,000 µs cue
        // start is added: 2,500,000 µs.
        assertEquals(asList(2_500_000L), sink.times);
    }
}
