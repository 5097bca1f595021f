// Stand-in for Media3's Player.Events, a Player.Listener (M.W_2) parameter; no member is used.
package M;

public class V_2 {
}
