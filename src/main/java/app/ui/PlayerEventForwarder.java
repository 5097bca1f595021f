/*
 * Forwards player callbacks to one of two hosts chosen by kind. Kind 0 treats the activity as a
 * PlayerActivity and drives its controls, duration, saved-position resume and next-episode step.
 * Any other kind treats it as a Shell and drives reconnection after failures. Only D, L and b act;
 * every other callback returns at once for both kinds. All state lives on the host: retry
 * counters, the pendingResume, retrying and endHandled flags, and tasks posted on the host's
 * handler.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.p2hybrion.tv.PlayerActivity;
import com.p2hybrion.tv.Shell;

import java.util.List;

public final class PlayerEventForwarder implements M.W_2 {
    public final Activity host;
    /**
     * Fixed at construction: 0 requires host to be a PlayerActivity, any other value a Shell, or
     * the casts below throw ClassCastException.
     */
    public final int kind;

    public PlayerEventForwarder(Activity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    /**
     * Both branches return without acting, as in every callback here except D, L and b.
     */
    @Override
    public final void A(boolean value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void C(List list) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void D(M.S_2 error) {
        switch (this.kind) {
            case 0:
                // Kind 0 never retries; it only shows the failure message.
                PlayerActivity playerActivity = (PlayerActivity)host;
                playerActivity.connectingText.setText("Falha ao abrir.");
                playerActivity.connectingText.setVisibility(View.VISIBLE);
                return;
            default:
                Shell shell = (Shell)host;
                // A failure counts only while playing with no resume or retry underway; otherwise
                // it is dropped.
                if (shell.playing && !shell.pendingResume && !shell.retrying) {
                    // Shown in the message, so the third failure in a row reads (3); b sets it
                    // back to 0 on a good ready state.
                    shell.retryCount++;
                    shell.showConnecting("Reconectando\u2026 (" + shell.retryCount + ")");
                    // Removing before posting keeps one pending reloadTask, so a burst of failures
                    // restarts the 2.5 s delay instead of queueing several reloads.
                    shell.mainHandler.removeCallbacks(shell.reloadTask);
                    shell.mainHandler.postDelayed(shell.reloadTask, 2500);
                }
                return;
        }
    }

    @Override
    public final void F(int value, boolean flag) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void G(int value, M.X_2 first, M.X_2 second) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void H(int value, boolean flag) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void J(float value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void K(M.V_2 value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void L(boolean playing) {
        switch (this.kind) {
            case 0:
                PlayerActivity playerActivity = (PlayerActivity)host;
                TextView pauseButton = playerActivity.pauseButton;
                // The label names what a press would do: pause while playing, play while paused.
                if (pauseButton != null) {
                    pauseButton.setText(playing ? "\u23F8 Pausar" : "\u25B6 Reproduzir");
                }
                if (playing) playerActivity.showControls();
                else {
                    // When paused, the controls are forced visible and hideControlsTask is
                    // removed, so that task cannot hide them.
                    View controlsLayout = playerActivity.controlsLayout;
                    if (controlsLayout != null) {
                        controlsLayout.setVisibility(View.VISIBLE);
                    }
                    playerActivity.handler.removeCallbacks(playerActivity.hideControlsTask);
                }
                return;
            default:

                return;
        }
    }

    @Override
    public final void a(int value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void b(int state) {
        switch (this.kind) {
            case 0:
                PlayerActivity playerActivity = (PlayerActivity)host;
                // Player.STATE_READY = 3, STATE_BUFFERING = 2, STATE_ENDED = 4
                if (state == 3) { // STATE_READY
                    playerActivity.connectingText.setVisibility(View.GONE);
                    playerActivity.endHandled = false;
                    long dur = playerActivity.player.B();
                    // A value of 0 or less leaves the duration text unchanged.
                    if (dur > 0) playerActivity.durationText.setText(Shell.formatDuration(dur));
                    // Retomar de onde parou
                    if (playerActivity.resumeKey != null && !playerActivity.startFromBeginning) {
                        // Set before the lookup, so later ready states skip this block and the
                        // saved position is applied at most once.
                        playerActivity.startFromBeginning = true;
                        android.content.SharedPreferences rp = playerActivity.getSharedPreferences("p2h_resume", Activity.MODE_PRIVATE);
                        // A missing key reads 0, which fails the 30 s check below.
                        long saved = rp.getLong(playerActivity.resumeKey, 0);
                        // Resumes only past 30 s and, when dur is known, below 95% of it: with dur
                        // 600000 the limit is 570000, so a saved 100000 seeks, while 580000 or
                        // 20000 does not.
                        if (saved > 30000 && (dur <= 0 || saved < dur * 0.95)) {
                            playerActivity.player.dispatch(saved, 5);
                            Toast.makeText(playerActivity, "Retomando de onde parou", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (state == 2) { // STATE_BUFFERING
                    playerActivity.connectingText.setText("Carregando…");
                    playerActivity.connectingText.setVisibility(View.VISIBLE);
                } else if (state == 4) { // STATE_ENDED
                    // endHandled stops a repeated ended state from starting the next episode twice.
                    // It is cleared again on the next ready state.
                    if (playerActivity.hasNextEpisode() && !playerActivity.endHandled) {
                        playerActivity.endHandled = true; // evita disparar 2x
                        playerActivity.playNextEpisode();
                    }
                }
                return;
            default:
                if (state == 3) { // STATE_READY
                    Shell shell = (Shell)host;
                    // A ready state while pendingResume is set and playing is false only clears
                    // the flag and calls exoPlayer; exceptions from W and a are swallowed so V
                    // still runs.
                    if (shell.pendingResume && !shell.playing) {
                        shell.pendingResume = false;
                        try { shell.exoPlayer.W(); shell.exoPlayer.a(); } catch (Exception ignored) {}
                        shell.exoPlayer.V(1.0f);
                    } else {
                        // A good ready state resets the retry count and the tried qualities, so the next
                        // failure counts from 1 again.
                        shell.retryCount = 0;
                        shell.triedQualities.clear();
                        Handler mh = shell.mainHandler;
                        // Cleared together with hiding the connecting display, so D accepts the
                        // next failure as a fresh one.
                        shell.retrying = false;
                        shell.hideConnecting();
                        // Posts a ReconnectTask built from 7 and this forwarder, to run 3 s later.
                        mh.postDelayed(new ReconnectTask(7, this), 3000);
                        // Removed and reposted, so each good ready state pushes stopTask back to
                        // 30 s from now.
                        mh.removeCallbacks(shell.stopTask);
                        mh.postDelayed(shell.stopTask, 30000);
                    }
                }
                return;
        }
    }

    @Override
    public final void c(M.T_2 value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void d(int value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void e(M.n0_2 value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void g(O.c_2 value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void k(boolean value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void n(M.i0_2 value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void o(int first, int second) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void p(M.J_2 value, int code) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    /**
     * Takes the same M.S_2 type as D, but neither kind acts on it; failures are handled in D.
     */
    @Override
    public final void q(M.S_2 error) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void r(int value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void s(M.M_2 value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void t(M.U_2 value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void w(boolean value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void x(M.O_2 value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    @Override
    public final void y() {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }

    /**
     * Ignored by both kinds, like every callback except D, L and b.
     */
    @Override
    public final void z(M.k0_2 value) {
        switch (this.kind) {
            case 0:

                return;
            default:

                return;
        }
    }
}
