/*
 * Passes every call to the wrapped sink except track for type 3. For type 3 it wraps the
 * delegate's track in a SubtitleTrackOutput that shares this set's factory, while endTracks and
 * seekMap go straight through.
 */
package app.subtitle;

import android.util.SparseArray;

import app.extractor.ExtractorSink;
import app.extractor.IndexSeekMap;
import app.extractor.SampleSink;

// Wraps an extractor's sink so that each text track goes through a SubtitleTrackOutput.
public final class SubtitleTrackSet implements ExtractorSink {
    public final ExtractorSink delegate;
    public final SubtitleDecoderFactory factory;
    public final SparseArray tracks = new SparseArray();

    public SubtitleTrackSet(ExtractorSink delegate, SubtitleDecoderFactory factory) {
        this.delegate = delegate;
        this.factory = factory;
    }

    @Override
    public SampleSink track(int id, int type) {
        if (type != 3) {
            return this.delegate.track(id, type);
        }
        SubtitleTrackOutput output = (SubtitleTrackOutput) this.tracks.get(id);
        // There is one wrapper per text-track id, kept in tracks. Repeated calls for the same id
        // return the same instance, with its buffered bytes and decoder intact, and the delegate
        // is asked for that id's track only once.
        if (output == null) {
            output = new SubtitleTrackOutput(this.delegate.track(id, type), this.factory);
            this.tracks.put(id, output);
        }
        return output;
    }

    @Override
    public void endTracks() {
        this.delegate.endTracks();
    }

    @Override
    public void seekMap(IndexSeekMap seekMap) {
        this.delegate.seekMap(seekMap);
    }
}
