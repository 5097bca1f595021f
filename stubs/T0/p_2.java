// Stand-in for Media3-UI's internal PlayerControlView.TrackInformation; only the members this app's merged code calls.
package T0;

public class p_2 {
    public Group a;
    public int b; // trackIndex
    public String c; // trackName

    // Tracks.Group
    public static class Group {
        public M.e0_2 b; // mediaTrackGroup
    }
}
