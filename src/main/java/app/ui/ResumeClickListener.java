/*
 * Starts playback of a series episode and offers to resume when a saved position exists. The
 * position is read from the p2h_resume preferences under the episode's id. A long position opens a
 * continue-or-restart dialog, and SeriesDialogListener handles the choice with the same playback
 * arguments.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ResumeClickListener implements View.OnClickListener {
    public final Shell shell;
    public final JSONObject episode;
    public final String label;
    public final String seriesId;
    public final String seriesName;
    public final String cover;
    /**
     * Kept as a raw List and cast back to ArrayList when passed on.
     */
    public final List episodes;
    public final int startIndex;
    public ResumeClickListener(Shell shell, JSONObject episode, String label, String seriesId, String seriesName, String cover, ArrayList episodes, int startIndex) {
        this.shell = shell;
        this.episode = episode;
        this.label = label;
        this.seriesId = seriesId;
        this.seriesName = seriesName;
        this.cover = cover;
        this.episodes = episodes;
        this.startIndex = startIndex;
    }

    @Override
    public void onClick(View v) {
        String key = "series-" + episode.optString("id");
        // A missing entry reads as 0 and takes the direct-play path.
        long position = shell.getSharedPreferences("p2h_resume", Context.MODE_PRIVATE).getLong(key, 0L);
        // Offer to resume only when more than 30 seconds were already watched.
        if (position > 30000L) {
            new AlertDialog.Builder(shell).setTitle(label)
                    .setItems(new CharSequence[]{"\u25b6 Continuar ".concat(Shell.formatDuration(position)), "\u21bb Recome\u00e7ar"},
                    new SeriesDialogListener(shell, episode, seriesId, seriesName, cover, (ArrayList) episodes, startIndex)).show();
        } else {
            // A position of exactly 30000 also lands here, since the check is strictly greater;
            // playback starts at startIndex.
            shell.playSeries(seriesId, seriesName, cover, (ArrayList) episodes, startIndex);
        }
    }
}
