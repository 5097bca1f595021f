package app.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fills the series detail screen. It creates and changes views, so it must run on the main thread.
 */
public final class SeriesDetailsBuilder implements Runnable {

    public final TextView titleView;
    public final String rating;
    public final String seriesId;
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
        String seriesName = this.name;
        String rating = this.rating;
        StringBuilder sb = new StringBuilder();
        sb.append(seriesName);
        // The rating is appended after a separator only when it is non-empty.
        sb.append(rating.isEmpty() ? "" : "   \u2605 ".concat(rating));
        this.titleView.setText(sb.toString());
        this.plotView.setText(this.plot);

        int color;
        // Clearing first keeps a repeated run from duplicating the buttons.
        this.container.removeAllViews();
        JSONObject jSONObject = this.series;
        // The cover falls back through cover, poster and stream_icon to an empty string.
        String cover = jSONObject.optString("cover", jSONObject.optString("poster", jSONObject.optString("stream_icon", "")));

        // last watched episode of this series, if any
        JSONObject lastEpisode;
        try {
            // The last episode is stored as JSON under the series id in "p2h_lastep". An empty or
            // malformed value counts as no last episode.
            String str2 = this.shell.getSharedPreferences("p2h_lastep", 0).getString(this.seriesId, "");
            lastEpisode = (str2 == null || str2.isEmpty()) ? null : new JSONObject(str2);
        } catch (Exception e) {
            lastEpisode = null;
        }
        ArrayList episodes = this.episodes;
        String seriesTitle = this.seriesTitle;

        if (lastEpisode != null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("series-");
            sb2.append(lastEpisode.optString("id"));
            // offer to continue only past 30 seconds of saved progress
            if (this.shell.getSharedPreferences("p2h_resume", 0).getLong(sb2.toString(), 0L) > 30000) {
                int optInt = lastEpisode.optInt("idx", 0);
                int i = optInt;
                // A saved index past the end is clamped to the last episode. For example, idx 12
                // with 10 episodes becomes 9.
                if (episodes.size() - 1 < i) {
                    i = episodes.size() - 1;
                }
                Shell shell2 = this.shell;
                Button button = new Button(shell2);
                button.setText("\u25B6 Continuar " + lastEpisode.optString("label", ""));
                button.setTextColor(-1);
                button.setBackground(Theme.roundedBackground(Theme.COLOR_ACCENT, shell2.dp(6)));
                button.setFocusable(true);
                button.setOnFocusChangeListener(new BackgroundFocusListener(shell2, button, 1));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = shell2.dp(10);
                button.setLayoutParams(layoutParams);
                final ArrayList arr = episodes;
                final String seriesName2 = seriesTitle;
                final String cov = cover;
                button.setOnClickListener(new SectionClickListener(shell2, this.seriesId, seriesName2, cov, arr, i));
                this.container.addView(button);
                // Gives the continue button initial focus.
                button.requestFocus();
            }
        }

        for (int i = 0; i < episodes.size(); i++) {
            JSONObject jSONObject3 = (JSONObject) episodes.get(i);
            // Labels default to a 1-based number; index 0 gives "Ep 1".
            String label = jSONObject3.optString("label", "Ep " + (i + 1));
            Shell shell3 = this.shell;
            LinearLayout linearLayout = new LinearLayout(shell3);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.topMargin = shell3.dp(8);
            linearLayout.setLayoutParams(layoutParams2);
            this.container.addView(linearLayout);

            Shell shell4 = this.shell;
            Button button2 = new Button(shell4);
            button2.setText("\u25B6 " + label);
            button2.setTextColor(-1);
            // Only the first episode uses the accent color. The focus listener receives the same
            // base color.
            if (i == 0) {
                color = Theme.COLOR_ACCENT;
            } else {
                color = Theme.COLOR_CARD;
            }
            button2.setBackground(Theme.roundedBackground(color, shell4.dp(6)));
            button2.setOnFocusChangeListener(new FocusHighlightListener2(shell4, button2, color, 1));

            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            layoutParams3.rightMargin = shell4.dp(8);
            button2.setLayoutParams(layoutParams3);
            button2.setOnClickListener(new ResumeClickListener(shell4, jSONObject3, label, this.seriesId, seriesTitle, cover, episodes, i));
            linearLayout.addView(button2);

            // This metadata goes with the download. Name is the series title and the label joined
            // by a separator. A failed put leaves the object partly filled. ConfirmDeleteListener
            // matches entries by a field also named series_id.
            JSONObject downloadJsonObject = new JSONObject();
            try {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(seriesTitle);
                sb3.append(" \u00B7 ");
                sb3.append(label);
                downloadJsonObject.put("type", "series")
                        .put("name", sb3.toString())
                        .put("poster", cover)
                        .put("series_id", this.seriesId)
                        .put("series_name", seriesTitle)
                        .put("label", label);
            } catch (Exception e2) {
            }

            Shell shell5 = this.shell;
            StringBuilder sb4 = new StringBuilder();
            // The download key is "ep-" plus the episode id; id 7 gives "ep-7". The extension
            // defaults to "mp4".
            sb4.append("ep-");
            sb4.append(jSONObject3.optString("id"));
            linearLayout.addView(shell5.makeRow(sb4.toString(), "series",
                    jSONObject3.optString("id"),
                    jSONObject3.optString("ext", "mp4"), downloadJsonObject));

            // When a last episode is stored, only the continue button, if shown, requests focus.
            if (i == 0 && lastEpisode == null) {
                button2.requestFocus();
            }
        }
    }
}
