/*
 * An extractor asks this sink for a SampleSink per track id and type, signals when no more tracks
 * will come, and passes on its seek points.
 */
package app.extractor;

// Receives an extractor's tracks (Media3 ExtractorOutput); type 3 is a text track.
public interface ExtractorSink {
    SampleSink track(int id, int type);

    void endTracks();

    void seekMap(IndexSeekMap seekMap);
}
