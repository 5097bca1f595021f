// Stand-in for Media3's Metadata, a Player.Listener (M.W_2) parameter; no member is used.
package M;

public class O_2 {
}
