// Stand-in for Media3's internal DefaultTrackSelector.TextTrackInfo; only the members this app's merged code calls.
package h0;

public class l_2 {
    /**
     * Always 0 here, so every pair ties; Media3's compareTo ranks tracks.
     */
    public int c(l_2 other) { return 0; } // compareTo
}
