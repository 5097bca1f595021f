/*
 * Lists entries of a JSONArray as full-width, focusable text rows, each showing a note sign and
 * the entry's title, or its name when there is no title. Clicks go to a ShellClickListener built
 * with the entry and kind 1.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int count;
    public final JSONArray items;
    public final Shell shell;

    public TitleAdapter(Shell shell, JSONArray items, int count) {
        this.shell = shell;
        this.items = items;
        this.count = count;
    }

    @Override 
    public final int getItemCount() {
        // The row count comes from the constructor, not from items.length().
        return this.count;
    }

    @Override 
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while reading the entry, such as a position past the end of items, is
        // swallowed and the row keeps its earlier text and listeners.
        try {
            JSONObject item = this.items.getJSONObject(position);
            TextView view = (TextView)holder.itemView;
            view.setText("♪ " + item.optString("title", item.optString("name", "")));
            view.setOnFocusChangeListener(new FocusHighlightListener3());
            view.setOnClickListener(new ShellClickListener(this, item, 1));
        }
        catch(Exception e) {
        }
    }

    @Override 
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setTextColor(Theme.COLOR_WHITE);
        view.setTextSize(15f);
        view.setPadding(shell.dp(16), shell.dp(13), shell.dp(16), shell.dp(13));
        view.setFocusable(true);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(view);
    }
}
