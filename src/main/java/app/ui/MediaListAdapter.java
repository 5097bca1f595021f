/*
 * Builds rows for the guide list and for the downloads list, and wires each row to the listener
 * classes in this package. onCreateViewHolder builds the views in code, and onBindViewHolder finds
 * them again by child index, so the two methods must change together. For download rows the
 * adapter also links a live DownloadState to the row through the state's listener field and the
 * row's tag. Progress updates then reach the visible row, and they stop when the row is reused.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves two row layouts chosen by kind. Kind 0 shows each JSONObject in items as one focusable
 * text row, and extra must be a String. Any other kind shows a poster, progress ring, text column
 * and delete button, and extra must be a Runnable. onBindViewHolder casts extra by kind, so a mismatch throws
 * ClassCastException.
 */
public final class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Chooses the layout for every row, so one adapter never mixes the two layouts.
     */
    public final int kind;
    public final Shell shell;
    /**
     * Raw list: each bind casts its element to JSONObject, so any other element type throws.
     */
    public final List items;
    /**
     * Passed into listeners. In kind 0 it goes to ShellClickListener2; in other kinds it is the
     * refresh action run after deletes and cancels.
     */
    public final Object extra;

    public MediaListAdapter(Shell shell, ArrayList items, Object extra, int kind) {
        this.kind = kind;
        this.shell = shell;
        this.items = items;
        this.extra = extra;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.kind) {
            case 0:
                // Guide rows are a bare TextView, which lets onBindViewHolder cast itemView
                // straight to TextView.
                TextView view = new TextView(parent.getContext());
                view.setTextColor(Theme.COLOR_TEXT_DIM);
                view.setTextSize(13.0f);
                view.setPadding(shell.dp(14), shell.dp(11), shell.dp(14), shell.dp(11));
                // Focusable so key navigation can reach and click the row, not only touch.
                view.setFocusable(true);
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder(view);
            default:
                LinearLayout linearLayout = new LinearLayout(parent.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setFocusable(true);
                linearLayout.setPadding(shell.dp(10), shell.dp(8), shell.dp(10), shell.dp(8));
                ViewGroup.MarginLayoutParams mediaLayoutParams = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Leaves an 8dp gap below each media row; RecyclerView.LayoutParams is used here as a
                // MarginLayoutParams.
                mediaLayoutParams.bottomMargin = shell.dp(8);
                linearLayout.setLayoutParams(mediaLayoutParams);

                ImageView posterView = new ImageView(parent.getContext());
                posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams posterParams = new LinearLayout.LayoutParams(
                        shell.dp(54), shell.dp(80));
                posterParams.rightMargin = shell.dp(12);
                linearLayout.addView(posterView, posterParams);

                ProgressRingView progressRing = new ProgressRingView(parent.getContext());
                LinearLayout.LayoutParams ringParams = new LinearLayout.LayoutParams(
                        shell.dp(28), shell.dp(28));
                ringParams.rightMargin = shell.dp(10);
                linearLayout.addView(progressRing, ringParams);

                LinearLayout textColumn = new LinearLayout(parent.getContext());
                textColumn.setOrientation(LinearLayout.VERTICAL);
                TextView titleView = new TextView(parent.getContext());
                titleView.setTextColor(Theme.COLOR_TEXT_DIM);
                titleView.setTextSize(15.0f);
                titleView.setTypeface(null, Typeface.BOLD);
                textColumn.addView(titleView);
                TextView subtitleView = new TextView(parent.getContext());
                subtitleView.setTextColor(Theme.COLOR_SUBTLE);
                subtitleView.setTextSize(12.0f);
                textColumn.addView(subtitleView);
                // Width 0 with weight 1 makes the text column take all the space left after the
                // fixed poster, the ring and the button.
                linearLayout.addView(textColumn, new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

                Button deleteButton = new Button(parent.getContext());
                deleteButton.setText("\uD83D\uDDD1");
                deleteButton.setTextColor(Color.WHITE);
                deleteButton.setFocusable(true);
                deleteButton.setBackground(Theme.roundedBackground(
                        Theme.COLOR_CARD, shell.dp(6)));
                linearLayout.addView(deleteButton);
                return new ItemViewHolder(linearLayout);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.kind) {
            case 0:
                // Each guide row shows the title, then the day, start and duration; missing fields
                // become empty. For example title X, day D, start 20:00 and dur 45 show "▶ X",
                // then "D 20:00 · 45min".
                JSONObject item = (JSONObject) this.items.get(position);
                ((TextView) holder.itemView).setText("\u25B6 "
                        + item.optString("title", "") + "\n"
                        + item.optString("day", "") + " "
                        + item.optString("start", "")
                        + " \u00B7 " + item.optString("dur", "") + "min");
                ((TextView) holder.itemView).setOnFocusChangeListener(new FocusHighlightListener3());
                ((TextView) holder.itemView).setOnClickListener(new ShellClickListener2(this, extra, item, 3));
                return;
            default:
                JSONObject entry = (JSONObject) this.items.get(position);
                LinearLayout linearLayout = (LinearLayout) holder.itemView;
                // These indexes must match the order in which onCreateViewHolder adds the children.
                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                ProgressRingView progressRingView = (ProgressRingView) linearLayout.getChildAt(1);
                LinearLayout textColumn = (LinearLayout) linearLayout.getChildAt(2);
                TextView titleView = (TextView) textColumn.getChildAt(0);
                TextView subtitleView = (TextView) textColumn.getChildAt(1);
                Button button = (Button) linearLayout.getChildAt(3);
                // A row bound again for another entry stops taking the progress of the download it showed.
                Object[] followed = (Object[]) linearLayout.getTag();
                // The tag holds {state, runnable}. The listener is cleared only while it is still
                // this row's runnable, so a newer row that took over the same download keeps its
                // own listener.
                if (followed != null && ((DownloadState) followed[0]).listener == followed[1]) ((DownloadState) followed[0]).listener = null;

                shell.loadRoundImage(entry.optString("poster", ""), imageView, 8);

                linearLayout.setOnFocusChangeListener(new FocusBackgroundListener(this, linearLayout, 3));
                button.setOnFocusChangeListener(new FocusBackgroundListener(this, button, 4));

                // grouped rows stand for a whole series of downloaded episodes
                if (entry.optBoolean("_grp", false)) {
                    String seriesId = entry.optString("series_id");
                    String seriesName = entry.optString("name", "S\u00E9rie");
                    // Grouped rows hide the ring, and it takes no space.
                    progressRingView.setVisibility(View.GONE);
                    titleView.setText("\uD83D\uDCFA " + seriesName);
                    // For example count 3 shows "3 episódio(s) baixado(s) · abrir". A click opens
                    // the series through ShellClickListener2 kind 4 with its id and name.
                    subtitleView.setText(entry.optInt("count", 0) + " epis\u00F3dio(s) baixado(s) \u00B7 abrir");
                    linearLayout.setOnClickListener(new ShellClickListener2(this, seriesId, seriesName, 4));
                    Runnable refresh = (Runnable) extra;
                    // Series rows delete with DeleteClickListener kind 0, whose confirmation
                    // removes every download whose series_id equals seriesId.
                    button.setOnClickListener(new DeleteClickListener(this, seriesName, seriesId, refresh, 0));
                    return;
                }

                String key = entry.optString("key");
                String label = entry.optString("label", "");
                // A non-empty label is used before name; with neither, the row shows "?".
                String title = label.isEmpty() ? entry.optString("name", "?") : label;
                titleView.setText(title);

                // The updater runs once now to draw the current progress, and it also goes into
                // the chained listener below.
                Runnable progressUpdater = new BackgroundTask2(this, key, progressRingView, subtitleView, 11);
                progressUpdater.run();

                Runnable refresh = (Runnable) extra;
                linearLayout.setOnClickListener(new DownloadClickListener(this, key, entry, refresh, 0));
                button.setOnClickListener(new DeleteClickListener(this, title, key, refresh, 1));

                // keep the row updated while its download is still running
                if (DownloadStore.isActive(key)) {
                    // The chain combines the progress updater and the list refresh into the single
                    // listener slot of DownloadState.
                    ChainedRunnable chainedRunnable = new ChainedRunnable(progressUpdater, refresh, 1);
                    DownloadState state = DownloadStore.progressMap.get(key);
                    // If the key is active but has no state, no listener or tag is set, and the
                    // row shows only the progress drawn above.
                    if (state != null) {
                        state.listener = chainedRunnable;
                        // Storing the pair lets a later bind of this view detach exactly this
                        // listener.
                        linearLayout.setTag(new Object[]{state, chainedRunnable});
                    }
                }
                return;
        }
    }
}
