// Stand-in for Media3's internal DefaultTrackSelector.ImageTrackInfo; only the members this app's merged code calls.
package h0;

public class g_2 {
    public int o; // pixelCount
}
