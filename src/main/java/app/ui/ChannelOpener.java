/*
 * Applies the result of opening a stream to the Shell. A non-empty URL clears openPending and
 * hands exoPlayer a source built from the playback URL. An empty URL stops the player and the P2P
 * engine, cancels the auto-hide task and starts a background task. It also updates the overlay and
 * clears playing. Unless silent is set, it then shows an error text for six seconds.
 */
package app.ui;

import com.p2hybrion.tv.Shell;

public final class ChannelOpener implements Runnable {

    public final Shell shell; public final String streamUrl; public final String message; public final boolean busyElsewhere; public final boolean silent;
    public ChannelOpener(Shell shell, String streamUrl, String message, boolean busyElsewhere, boolean silent) {
        this.shell = shell; this.streamUrl = streamUrl; this.message = message; this.busyElsewhere = busyElsewhere; this.silent = silent;
    }
    @Override public void run() {
        if (!streamUrl.isEmpty()) {
            shell.openPending = false;
            shell.exoPlayer.V(1f);
            shell.exoPlayer.n(Shell.buildPlayer(android.support.v4.media.session.b_2.playbackUrl(streamUrl)));
            shell.exoPlayer.R(true);
            shell.exoPlayer.K();
        } else {
            shell.openPending = false;
            // The two try blocks are separate, so a failure in the player calls does not skip
            // stopping the P2P engine, and neither failure skips the UI reset below.
            try { shell.exoPlayer.R(false); shell.exoPlayer.W(); shell.exoPlayer.a(); } catch (Exception ignore) {}
            try { P2pEngine engine = P2pEngine.getInstance(shell); engine.worker.execute(new StatsReporter(engine, 1)); } catch (Exception ignore) {}

            shell.mainHandler.removeCallbacks(shell.autoHideTask);
            new Thread(new BackgroundTask(0)).start();
            // This runs before playing is cleared. A stream that was playing returns to the live
            // overlay; otherwise the connecting indicator is hidden.
            if (shell.playing) shell.showLiveOverlay(); else shell.hideConnecting();
            shell.playing = false;
            if (silent) return;
            String msg = message;
            // A null or empty message falls back to a default text chosen by busyElsewhere.
            if (msg == null || msg.isEmpty())
                msg = busyElsewhere ? "Já tem um usuário assistindo em outra tela. Feche a outra para assistir aqui." : "Não foi possível abrir o canal.";
            msg = "⛔ " + msg;
            if (shell.messageView != null) {
                shell.messageView.setText(msg);
                shell.messageView.setVisibility(android.view.View.VISIBLE);
                shell.messageView.bringToFront();
                // Removing hideMessageTask first keeps a single pending post, so each new message
                // restarts the 6000 ms (6 s) timer.
                shell.mainHandler.removeCallbacks(shell.hideMessageTask); shell.mainHandler.postDelayed(shell.hideMessageTask, 6000);
            }
        }
    }
}
