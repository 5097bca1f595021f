// Stand-in for Media3's DefaultTrackSelector.Parameters.Builder; only the members this app's merged code calls.
package h0;

public class i_2 {
    public i_2(j_2 parameters) {}

    /**
     * Returns null, as g does; Media3's builder returns itself for chaining.
     */
    public i_2 e(M.f0_2 override) { return null; } // setOverrideForType

    public i_2 g(int trackType) { return null; } // setTrackTypeDisabled(trackType, false)
}
