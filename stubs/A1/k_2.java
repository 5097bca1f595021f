// Stand-in for Media3's AudioSink.Listener; only the members this app's merged code calls.
package A1;

public interface k_2 {
    void onAudioTrackReleased(W.S_2 config);
}
