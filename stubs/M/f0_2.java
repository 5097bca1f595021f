// Stand-in for Media3's TrackSelectionOverride; only the members this app's merged code calls.
package M;

import java.util.List;

public class f0_2 {
    /**
     * Keeps nothing, unlike Media3, which stores the group and the track indices.
     */
    public f0_2(e0_2 mediaTrackGroup, List trackIndices) {}
}
