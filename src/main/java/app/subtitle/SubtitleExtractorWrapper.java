/*
 * Decorator around another MediaExtractor that routes that extractor's track output through a
 * SubtitleTrackSet built from the decoder factory. sniff, read and release pass straight through.
 * init creates the track set and hands it to the inner extractor as its sink, so the wrapper field
 * stays null until init. getUnderlying exposes the inner extractor rather than this wrapper.
 */
package app.subtitle;

import android.util.SparseArray;

import app.extractor.ExtractorSink;
import app.extractor.InputSource;
import app.extractor.MediaExtractor;
import app.extractor.SeekPosition;

import java.io.IOException;

public final class SubtitleExtractorWrapper implements MediaExtractor {
    public final MediaExtractor extractor;
    public final SubtitleDecoderFactory factory;
    public SubtitleTrackSet wrapper;

    public SubtitleExtractorWrapper(MediaExtractor mediaExtractor, SubtitleDecoderFactory subtitleDecoderFactory) {
        this.extractor = mediaExtractor;
        this.factory = subtitleDecoderFactory;
    }

    @Override
    public final MediaExtractor getUnderlying() {
        return this.extractor;
    }

    @Override
    public final boolean sniff(InputSource input) throws IOException {
        return this.extractor.sniff(input);
    }

    @Override
    public final void seek(long position, long timeUs) {
        // Before init there is no track set, so only the inner extractor is seeked.
        SubtitleTrackSet subtitleTrackSet = this.wrapper;
        if (subtitleTrackSet != null) {
            int index = 0;
            while (true) {
                SparseArray sparseArray = subtitleTrackSet.tracks;
                if (index >= sparseArray.size()) {
                    break;
                }
                // Each track's subtitle decoder is released before the inner seek so no decoder
                // carries state across the seek; tracks without a decoder are skipped.
                SubtitleTrackOutput trackOutput = (SubtitleTrackOutput) sparseArray.valueAt(index);
                SubtitleDecoder decoder = trackOutput.decoder;
                if (decoder != null) {
                    decoder.release();
                }
                index++;
            }
        }
        this.extractor.seek(position, timeUs);
    }

    @Override
    public final void init(ExtractorSink sink) {
        SubtitleTrackSet subtitleTrackSet = new SubtitleTrackSet(sink, this.factory);
        this.wrapper = subtitleTrackSet;
        this.extractor.init(subtitleTrackSet);
    }

    @Override
    public final int read(InputSource input, SeekPosition seekPosition) throws IOException {
        return this.extractor.read(input, seekPosition);
    }

    @Override
    public final void release() {
        this.extractor.release();
    }
}
