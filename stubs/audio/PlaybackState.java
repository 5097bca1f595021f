// Stand-in for an unidentified library class (ReconnectTask kind 11); only the members this app's merged code calls.
package audio;

public class PlaybackState {
    public boolean resetPending;
}
