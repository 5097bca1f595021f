package app.ui;

import android.view.View;

import com.p2hybrion.tv.PlayerActivity;

/**
 * Modes: 0 finishes the activity, 1 and 3 call l with -D (code 11) or E (code 12), 2 switches R, 4
 * and above play the next episode.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final PlayerActivity activity;
    public final int mode;

    public PlayerClickListener(PlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PlayerActivity playerActivity = this.activity;
        switch (mode) {
            case 0:
                playerActivity.finish();
                return;
            case 1:
                U.C_2 exoPlayer = playerActivity.player;
                // Every player branch does nothing while player is null.
                if (exoPlayer != null) {
                    exoPlayer.d0();
                    exoPlayer.l(-exoPlayer.D, 11);
                    return;
                }
                return;
            case 2:
                U.C_2 exoPlayer2 = playerActivity.player;
                if (exoPlayer2 != null) {
                    // R(false) only when D() is 3, getPlayWhenReady() is true and p0.m is 0; any other state,
                    // including a check failing midway, ends in R(true).
                    if (exoPlayer2.D() == 3 && exoPlayer2.getPlayWhenReady()) {
                        exoPlayer2.d0();
                        if (exoPlayer2.p0.m == 0) {
                            exoPlayer2 = playerActivity.player;
                            exoPlayer2.getClass();
                            exoPlayer2.R(false);
                            return;
                        }
                    }
                    exoPlayer2 = playerActivity.player;
                    exoPlayer2.getClass();
                    exoPlayer2.R(true);

                }
                return;
            case 3:
                U.C_2 exoPlayer3 = playerActivity.player;
                if (exoPlayer3 != null) {
                    exoPlayer3.d0();
                    exoPlayer3.l(exoPlayer3.E, 12);
                    return;
                }
                return;
            case 4:
                playerActivity.playNextEpisode();
                return;
            default:
                playerActivity.playNextEpisode();
                return;
        }
    }
}
