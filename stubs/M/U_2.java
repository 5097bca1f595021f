// Stand-in for Media3's Player.Commands, a Player.Listener (M.W_2) parameter; no member is used.
package M;

public class U_2 {
}
