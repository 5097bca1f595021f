// Stand-in for Media3-UI's internal PlayerControlView.PlaybackSpeedAdapter; only the members this app's merged code calls.
package T0;

public class k_2 {
    public float[] d; // playbackSpeeds
    public int e; // selectedIndex
    public r_2 f; // the outer PlayerControlView
}
