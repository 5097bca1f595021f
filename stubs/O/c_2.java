// Stand-in for Media3's CueGroup (androidx.media3.common.text), a Player.Listener (M.W_2) parameter; no member is used.
package O;

public class c_2 {
}
