/*
 * Click handler for a dialog shown before a series plays: any option starts Shell.playSeries with
 * the stored series data, episode list and start position, and option index 1 first deletes the
 * saved resume entry.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SeriesDialogListener implements DialogInterface.OnClickListener {
    public final Shell shell;
    public final JSONObject episode;
    public final String seriesId;
    public final String seriesName;
    public final String cover;
    public final List episodes;
    public final int position;

    public SeriesDialogListener(Shell shell, JSONObject episode, String seriesId, String seriesName, String cover, ArrayList episodes, int position) {
        this.shell = shell;
        this.episode = episode;
        this.seriesId = seriesId;
        this.seriesName = seriesName;
        this.cover = cover;
        this.episodes = episodes;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (which == 1) {
            // Segunda opção: limpa o progresso salvo da série antes de tocar.
            shell.getSharedPreferences("p2h_resume", Context.MODE_PRIVATE)
                    .edit().remove("series-" + episode.optString("id")).apply();
        }
        // Runs for every option, so other choices play using any saved progress.
        shell.playSeries(seriesId, seriesName, cover, (ArrayList) episodes, position);
    }
}
