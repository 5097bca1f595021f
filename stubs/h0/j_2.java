// Stand-in for Media3's DefaultTrackSelector.Parameters; only the members this app's merged code calls.
package h0;

public class j_2 {
    public boolean y; // forceLowestBitrate

    /**
     * Ignores the builder, so y stays false; Media3 copies the builder's settings.
     */
    public j_2(i_2 builder) {}
}
