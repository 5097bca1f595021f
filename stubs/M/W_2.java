// Stand-in for Media3's Player.Listener (androidx.media3.common), not served here. U.C_2 calls b, L, q and D on
// the main thread; the rest are the other callbacks as PlayerEventForwarder spells them.
package M;

import java.util.List;

/**
 * All callbacks are abstract here, unlike Media3's Player.Listener, whose methods all have empty
 * defaults.
 */
public interface W_2 {
    void A(boolean value);
    void C(List cues);
    void D(S_2 error); // onPlayerError
    void F(int value, boolean flag);
    void G(int reason, X_2 oldPosition, X_2 newPosition); // onPositionDiscontinuity
    void H(int value, boolean flag);
    void J(float volume); // onVolumeChanged
    void K(V_2 events);
    void L(boolean isPlaying); // onIsPlayingChanged
    void a(int value);
    void b(int state); // onPlaybackStateChanged: 1 idle, 2 buffering, 3 ready, 4 ended
    void c(T_2 value);
    void d(int value);
    void e(n0_2 value);
    void g(O.c_2 cues);
    void k(boolean value);
    void n(i0_2 value);
    void o(int width, int height); // onSurfaceSizeChanged
    void p(J_2 value, int reason);
    void q(S_2 error); // onPlayerErrorChanged
    void r(int value);
    void s(M_2 value);
    void t(U_2 value);
    void w(boolean value);
    void x(O_2 value);
    void y(); // onRenderedFirstFrame
    void z(k0_2 value);
}
