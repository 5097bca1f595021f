/*
 * Performs one of several player-screen actions on a PlayerActivity, chosen by the action code
 * fixed at construction: hiding controls and previews, showing a no-connection message, reporting
 * a played series, or seeking a player. Each run reads the activity's fields when it executes, not
 * when the task is built.
 */
package app.ui;

import android.view.View;

import com.p2hybrion.tv.PlayerActivity;

import org.json.JSONObject;

import U.C_2;
import widget.StatusOverlay;

public final class PlayerActionTask implements Runnable {
    public final int action;
    public final PlayerActivity activity;

    public PlayerActionTask(PlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                // Code 0 hides the controls and both preview views, checking each for null so a
                // missing view is skipped instead of throwing.
                View controls = activity.controlsLayout;
                if (controls != null) {
                    controls.setVisibility(View.GONE);
                }
                View preview = activity.previewFrame;
                if (preview != null) {
                    preview.setVisibility(View.GONE);
                }
                StatusOverlay overlay = activity.previewPlayerView;
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                }
                return;
            }
            case 1:
                activity.connectingText.setText("Sem conexão.");
                return;
            case 2:
                activity.connectingText.setText("Sem conexão.");
                return;
            case 3: {
                try {
                    // Code 3 posts a series-type played record with the activity's id, name and
                    // poster; any failure in building or sending it is swallowed, so nothing is
                    // retried or shown.
                    JSONObject object = new JSONObject();
                    object.put("type", "series").put("id", activity.seriesId).put("name", activity.seriesName)
                            .put("poster", activity.seriesPoster);
                    ApiClient.postJson("/api/played", object.toString());
                } catch (Exception e) {}
                return;
            }
            case 4: {
                // Code 4 hides only the preview views and leaves the controls as they are.
                View preview = activity.previewFrame;
                if (preview != null) {
                    preview.setVisibility(View.GONE);
                }
                StatusOverlay overlay = activity.previewPlayerView;
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                }
                return;
            }
            case 5: {
                C_2 player = activity.player;
                if (player != null) {
                    // Code 5 dispatches pendingSeekMs to the primary player. Any unknown code
                    // dispatches previewSeekMs to the secondary player. Either is skipped if the
                    // player is null.
                    player.dispatch(activity.pendingSeekMs, 5);
                }
                return;
            }
            default: {
                C_2 preview = activity.secondaryPlayer;
                if (preview != null) {
                    preview.dispatch(activity.previewSeekMs, 5);
                }
                return;
            }
        }
    }
}
