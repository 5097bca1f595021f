// Stand-in for Media3's PlaybackParameters, a Player.Listener (M.W_2) parameter; no member is used.
package M;

public class T_2 {
}
