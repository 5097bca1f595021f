// Stand-in for Media3's TrackGroup; only the members this app's merged code calls.
package M;

public class e0_2 {
    public int c; // type
}
