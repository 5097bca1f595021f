// Stand-in for Media3's VideoSize, a Player.Listener (M.W_2) parameter; no member is used.
package M;

public class n0_2 {
}
