// Stand-in for Media3's TrackSelectionParameters, a Player.Listener (M.W_2) parameter; no member is used.
package M;

public class i0_2 {
}
