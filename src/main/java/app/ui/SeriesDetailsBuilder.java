/*
 * Fills the series details screen. It sets the title, adding the rating when there is one, sets
 * the plot and clears the container. It then adds an optional Continue button and one row per
 * episode with a play button and a download control from shell.makeRow. The last watched episode
 * is read from a preferences entry keyed by seriesId. The Continue button appears only when its
 * saved resume position is over 30 seconds. The code changes views, so it must run on the main
 * thread.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SeriesDetailsBuilder implements Runnable {

    public final TextView titleView;
    public final String rating;
    public final String seriesId;
    /**
     * Episode JSONObjects in play order; the click listeners receive both this list and an index
     * into it.
     */
    public final ArrayList episodes;
    public final String plot;
    public final String name;
    public final String seriesTitle;
    public final Shell shell;
    public final LinearLayout container;
    public final TextView plotView;
    public final JSONObject series;

    public SeriesDetailsBuilder(Shell shell, TextView titleView, String name, String rating, TextView plotView,
                                String plot, LinearLayout container, ArrayList episodes,
                                JSONObject series, String seriesId, String seriesTitle) {
        this.shell = shell;
        this.titleView = titleView;
        this.name = name;
        this.rating = rating;
        this.plotView = plotView;
        this.plot = plot;
        this.container = container;
        this.episodes = episodes;
        this.series = series;
        this.seriesId = seriesId;
        this.seriesTitle = seriesTitle;
    }

    @Override
    public final void run() {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        // For example name N and rating 8.1 give "N   ★ 8.1"; an empty rating adds nothing.
        sb.append(rating.isEmpty() ? "" : "   \u2605 ".concat(rating));
        this.titleView.setText(sb.toString());
        this.plotView.setText(this.plot);

        int color;
        // Clearing first lets this run again on the same container without doubling the rows.
        this.container.removeAllViews();
        // The cover falls back from cover to poster to stream_icon, and then to an empty string.
        String cover = series.optString("cover", series.optString("poster", series.optString("stream_icon", "")));

        // last watched episode of this series, if any
        JSONObject lastEpisode;
        // A missing entry or JSON that fails to parse both leave lastEpisode null, so no Continue
        // button is shown.
        try {
            String saved = shell.getSharedPreferences("p2h_lastep", Context.MODE_PRIVATE).getString(this.seriesId, "");
            lastEpisode = (saved == null || saved.isEmpty()) ? null : new JSONObject(saved);
        } catch (Exception e) {
            lastEpisode = null;
        }

        if (lastEpisode != null) {
            // The resume key is "series-" plus the episode id; for example id 77 reads
            // "series-77".
            StringBuilder resumeKey = new StringBuilder();
            resumeKey.append("series-");
            resumeKey.append(lastEpisode.optString("id"));
            // offer to continue only past 30 seconds of saved progress
            if (shell.getSharedPreferences("p2h_resume", Context.MODE_PRIVATE).getLong(resumeKey.toString(), 0L) > 30000) {
                // The saved index is only clamped from above; for example idx 12 with 10 episodes
                // becomes 9.
                int i = lastEpisode.optInt("idx", 0);
                if (episodes.size() - 1 < i) {
                    i = episodes.size() - 1;
                }
                Button button = new Button(shell);
                button.setText("\u25B6 Continuar " + lastEpisode.optString("label", ""));
                button.setTextColor(Theme.COLOR_WHITE);
                button.setBackground(Theme.roundedBackground(Theme.COLOR_ACCENT, shell.dp(6)));
                button.setFocusable(true);
                button.setOnFocusChangeListener(new BackgroundFocusListener(shell, button, 1));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = shell.dp(10);
                button.setLayoutParams(layoutParams);
                // SectionClickListener gets the clamped index and the whole list, not the saved
                // episode object.
                button.setOnClickListener(new SectionClickListener(shell, this.seriesId, seriesTitle, cover, episodes, i));
                this.container.addView(button);
                // The Continue button takes focus. The first episode button asks for focus only
                // when no last episode was saved at all, so a saved episode with too little
                // progress leaves focus unset.
                button.requestFocus();
            }
        }

        for (int i = 0; i < episodes.size(); i++) {
            JSONObject episode = (JSONObject) episodes.get(i);
            // A missing label becomes "Ep " plus the 1-based position; for example index 2 gives
            // "Ep 3".
            String label = episode.optString("label", "Ep " + (i + 1));
            LinearLayout linearLayout = new LinearLayout(shell);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = shell.dp(8);
            linearLayout.setLayoutParams(rowParams);
            this.container.addView(linearLayout);

            Button episodeButton = new Button(shell);
            episodeButton.setText("\u25B6 " + label);
            episodeButton.setTextColor(Theme.COLOR_WHITE);
            // Only the first episode uses the accent color. The chosen color is also passed to
            // FocusHighlightListener2 together with the button.
            if (i == 0) {
                color = Theme.COLOR_ACCENT;
            } else {
                color = Theme.COLOR_CARD;
            }
            episodeButton.setBackground(Theme.roundedBackground(color, shell.dp(6)));
            episodeButton.setOnFocusChangeListener(new FocusHighlightListener2(shell, episodeButton, color, 1));

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            buttonParams.rightMargin = shell.dp(8);
            episodeButton.setLayoutParams(buttonParams);
            episodeButton.setOnClickListener(new ResumeClickListener(shell, episode, label, this.seriesId, seriesTitle, cover, episodes, i));
            linearLayout.addView(episodeButton);

            // These are the fields that MediaListAdapter and ConfirmDeleteListener read back:
            // name, poster and label for the row, and series_id for deleting a whole series.
            JSONObject downloadJsonObject = new JSONObject();
            try {
                StringBuilder downloadName = new StringBuilder();
                downloadName.append(seriesTitle);
                downloadName.append(" \u00B7 ");
                downloadName.append(label);
                downloadJsonObject.put("type", "series")
                        .put("name", downloadName.toString())
                        .put("poster", cover)
                        .put("series_id", this.seriesId)
                        .put("series_name", seriesTitle)
                        .put("label", label);
            } catch (Exception e) {
            }

            // The download key is "ep-" plus the episode id; for example id 77 gives "ep-77",
            // separate from the "series-" resume key. The extension defaults to mp4.
            StringBuilder downloadKey = new StringBuilder();
            downloadKey.append("ep-");
            downloadKey.append(episode.optString("id"));
            linearLayout.addView(shell.makeRow(downloadKey.toString(), "series",
                    episode.optString("id"),
                    episode.optString("ext", "mp4"), downloadJsonObject));

            if (i == 0 && lastEpisode == null) {
                episodeButton.requestFocus();
            }
        }
    }
}
