package app.ui;

import android.view.View;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

/**
 * "▶ Continuar" on the series details: plays the last watched episode, which resumes from its
 * saved point.
 */
public final class SectionClickListener implements View.OnClickListener {
    public final Shell shell;
    public final String seriesId;
    public final String seriesName;
    public final String cover;
    public final ArrayList episodes;
    public final int index;

    public SectionClickListener(Shell shell, String seriesId, String seriesName, String cover, ArrayList episodes, int index) {
        this.shell = shell;
        this.seriesId = seriesId;
        this.seriesName = seriesName;
        this.cover = cover;
        this.episodes = episodes;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        shell.playSeries(seriesId, seriesName, cover, episodes, index);
    }
}
