// Stand-in for Media3's internal DefaultTrackSelector.VideoTrackInfo; only the members this app's merged code calls.
package h0;

public class o_2 {
    public boolean n; // isWithinMaxConstraints
    public boolean q; // isWithinRendererCapabilities
    public j_2 o; // parameters
    public int s; // bitrate
    public int t; // pixelCount

    /**
     * Always 0 here, so every pair ties; Media3's method ranks tracks.
     */
    public static int c(o_2 a, o_2 b) { return 0; } // compareNonQualityPreferences
}
