/*
 * Click handler for player controls; the mode fixes each button's role. Mode 0 finishes the
 * activity, and modes 1 to 3 act on the activity's player and do nothing when it is null. Every
 * other mode calls playNextEpisode.
 */
package app.ui;

import android.view.View;

import com.p2hybrion.tv.PlayerActivity;

public final class PlayerClickListener implements View.OnClickListener {
    public final PlayerActivity activity;
    public final int mode;

    public PlayerClickListener(PlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            case 1: {
                U.C_2 player = activity.player;
                if (player != null) {
                    player.d0();
                    // Calls d0() first and then l with the negated D and 11; mode 3 follows the
                    // same order with E, not negated, and 12.
                    player.l(-player.D, 11);
                    return;
                }
                return;
            }
            case 2: {
                U.C_2 player = activity.player;
                if (player != null) {
                    // R(false) only when D() is 3, getPlayWhenReady() is true and p0.m is 0; any other state,
                    // including a check failing midway, ends in R(true).
                    if (player.D() == 3 && player.getPlayWhenReady()) {
                        player.d0();
                        if (player.p0.m == 0) {
                            player = activity.player;
                            player.getClass();
                            // This is the only path to R(false).
                            player.R(false);
                            return;
                        }
                    }
                    player = activity.player;
                    player.getClass();
                    player.R(true);

                }
                return;
            }
            case 3: {
                U.C_2 player = activity.player;
                if (player != null) {
                    player.d0();
                    player.l(player.E, 12);
                    return;
                }
                return;
            }
            // Mode 4 and the default branch are identical.
            case 4:
                activity.playNextEpisode();
                return;
            default:
                activity.playNextEpisode();
                return;
        }
    }
}
