package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ResumeClickListener implements View.OnClickListener {
    public final Shell shell;
    public final JSONObject series;
    public final String title;
    public final String seriesUrl;
    public final String streamUrl;
    public final String coverUrl;
    public final List episodes;
    public final int startIndex;
    public ResumeClickListener(Shell shell, JSONObject series, String title, String seriesUrl, String streamUrl, String coverUrl, ArrayList episodes, int startIndex) {
        this.shell = shell;
        this.series = series;
        this.title = title;
        this.seriesUrl = seriesUrl;
        this.streamUrl = streamUrl;
        this.coverUrl = coverUrl;
        this.episodes = episodes;
        this.startIndex = startIndex;
    }

    @Override
    public void onClick(View v) {
        Shell shell = this.shell;
        JSONObject series = this.series;
        String key = "series-" + series.optString("id");
        long position = shell.getSharedPreferences("p2h_resume", 0).getLong(key, 0L);
        // Offer to resume only when more than 30 seconds were already watched.
        if (position > 30000L) {
            new AlertDialog.Builder(shell).setTitle(title)
                    .setItems(new CharSequence[]{"\u25b6 Continuar ".concat(Shell.formatDuration(position)), "\u21bb Recome\u00e7ar"},
                    new SeriesDialogListener(shell, series, seriesUrl, streamUrl, coverUrl, (ArrayList) episodes, startIndex)).show();
        } else {
            shell.playSeries(seriesUrl, streamUrl, coverUrl, (ArrayList) episodes, startIndex);
        }
    }
}
