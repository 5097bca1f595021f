// Stand-in for Media3's internal ExoPlayerImpl.ComponentListener; only the members this app's merged code calls.
package player;

public class AudioFocusTarget {
    public U.C_2 player; // the outer player
}
