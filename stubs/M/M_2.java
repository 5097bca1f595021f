// Stand-in for Media3's MediaMetadata, a Player.Listener (M.W_2) parameter; no member is used.
package M;

public class M_2 {
}
