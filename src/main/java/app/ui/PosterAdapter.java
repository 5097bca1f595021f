/*
 * RecyclerView adapter that shows JSON catalogue items as poster cards built in code: a rounded
 * 2:3 image above a name label of up to two lines. setItems replaces the whole list and redraws.
 * Each bind loads the poster through Shell and attaches focus and click listeners, plus a key
 * listener in wide mode. The wide flag also switches the card and image between full width and
 * fixed dp widths.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PosterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Shell shell;
    /**
     * Entries must be JSONObject, since onBindViewHolder casts each one.
     */
    public final ArrayList items = new ArrayList();
    public final String category;
    // Modo largo: o item ocupa a largura toda e ganha navegação por tecla.
    public boolean wide;
    private static final int POSTER_W_DP = 116;

    public PosterAdapter(Shell shell, String category) {
        this.shell = shell;
        this.category = category;
    }

    /**
     * Three-argument overload selects wide mode.
     */
    public PosterAdapter(Shell shell, String category, int wideMarker) {
        this.shell = shell;
        this.category = category;
        wide = true;
    }

    public void setItems(List list) {
        items.clear();
        items.addAll(list);
        // The whole list is redrawn, since the adapter does not compute which rows changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Child order is fixed: 0 is the frame holding the image, 1 is the label. onBindViewHolder relies on it
        // through getChildAt.
        LinearLayout root = new LinearLayout(parent.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(shell.dp(6), shell.dp(6), shell.dp(6), shell.dp(6));
        root.setFocusable(true);
        root.setLayoutParams(new RecyclerView.LayoutParams(
                wide ? ViewGroup.LayoutParams.MATCH_PARENT : shell.dp(132),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setPadding(shell.dp(3), shell.dp(3), shell.dp(3), shell.dp(3));
        // Its height is 1.5 times its measured width, giving the poster's 2:3 shape.
        PosterImageView image = new PosterImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Theme.COLOR_RAISED);
        bg.setCornerRadius(shell.dp(14));
        image.setBackground(bg);
        frame.addView(image, new FrameLayout.LayoutParams(
                wide ? ViewGroup.LayoutParams.MATCH_PARENT : shell.dp(POSTER_W_DP),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(frame);
        TextView label = new TextView(parent.getContext());
        label.setTextColor(Theme.COLOR_MUTED);
        label.setTextSize(12f);
        label.setMaxLines(2);
        label.setPadding(0, shell.dp(6), 0, 0);
        root.addView(label);
        return new ItemViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject item = (JSONObject) items.get(position);
        LinearLayout root = (LinearLayout) holder.itemView;
        FrameLayout frame = (FrameLayout) root.getChildAt(0);
        // Works only with views created by this adapter's onCreateViewHolder, because of the fixed
        // child order.
        ImageView image = (ImageView) frame.getChildAt(0);
        TextView label = (TextView) root.getChildAt(1);
        label.setText(item.optString("name", ""));
        // URL do cartaz: campo "poster", senão "stream_icon", senão "cover".
        String url = item.optString("poster",
                item.optString("stream_icon", item.optString("cover", "")));
        shell.loadRoundImage(url, image, 14);
        // New listeners on every bind because recycled holders are reused for other items and must
        // not keep the previous item.
        root.setOnFocusChangeListener(new FocusBackgroundListener(this, frame, 7));
        root.setOnClickListener(new ShellClickListener(this, item, 5));
        // Navegação por tecla só no modo largo.
        if (wide) {
            root.setOnKeyListener(new KeyNavigationListener2(this, holder, 1));
        } else {
            // Cleared explicitly so a holder recycled from wide mode keeps no stale listener.
            root.setOnKeyListener(null);
        }
    }
}
