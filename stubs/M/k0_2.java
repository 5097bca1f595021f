// Stand-in for Media3's Tracks, a Player.Listener (M.W_2) parameter; no member is used.
package M;

public class k0_2 {
}
