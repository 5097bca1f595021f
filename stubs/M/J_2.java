// Stand-in for Media3's MediaItem, a Player.Listener (M.W_2) parameter; no member is used.
package M;

public class J_2 {
}
