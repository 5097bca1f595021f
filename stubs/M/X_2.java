// Stand-in for Media3's Player.PositionInfo, a Player.Listener (M.W_2) parameter; no member is used.
package M;

public class X_2 {
}
