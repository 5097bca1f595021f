/*
 * Binds a list of JSON rows to plain TextViews. A row with "_h" becomes an unfocusable bold
 * header; a row with category_name shows that name; any other row shows an optional start time and
 * a title. Every non-header row gets a focus listener and a click listener built around this
 * adapter.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Text rows of the live screen: the category column (category_name; listener gets the click,
 * selected the 280 ms focus dwell) and the EPG side list ("_h" day headers and programmes, with
 * both callbacks null).
 */
public final class CategoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Shell shell;
    public final ArrayList categories;
    public SearchInputHandler listener;
    public StringCallback selected;
    // Last focused row; DPAD-LEFT from the channel list returns here.
    public int nextFocusLeftId;

    public CategoryAdapter2(Shell shell, ArrayList<JSONObject> items) {
        this.shell = shell;
        this.categories = items;
    }

    /** "" when no category has that id. */
    public String findCategoryName(String categoryId) {
        // Linear scan in list order, so the first match wins when ids repeat; optString never
        // returns null, so a null categoryId never matches.
        for (Object o : categories) {
            JSONObject c = (JSONObject) o;
            if (c.optString("category_id").equals(categoryId)) return c.optString("category_name", "");
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setTextSize(14f);
        // Padding goes through shell.dp, so it is given in dp rather than raw pixels.
        view.setPadding(shell.dp(14), shell.dp(10), shell.dp(14), shell.dp(10));
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject item = (JSONObject) categories.get(position);
        TextView view = (TextView) holder.itemView;
        boolean header = item.has("_h");
        // Views are recycled, so every bind sets focusability, style and listeners again.
        view.setFocusable(!header);
        view.setBackground(null);
        view.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        view.setTextColor(header ? Theme.COLOR_SUBTLE : Theme.COLOR_WHITE);
        if (header) {
            view.setText(item.optString("_h", ""));
            view.setOnFocusChangeListener(null);
            // Headers drop the listeners a recycled view may still carry from a programme or
            // category row.
            view.setOnClickListener(null);
            return;
        }
        if (item.has("category_name")) {
            view.setText(item.optString("category_name", ""));
        } else {
            String start = item.optString("start", "");
            // For example, start "20:00" and title "News" give "20:00  News"; without a title,
            // name is used, and without a start only the title shows.
            view.setText((start.isEmpty() ? "" : start + "  ") + item.optString("title", item.optString("name", "")));
        }
        // Position and item are captured anew on every bind, so the listeners of a recycled view
        // always refer to the row it now shows.
        view.setOnFocusChangeListener(new FocusHighlightListener2(this, position, item));
        view.setOnClickListener(new ShellClickListener(this, item, 3));
    }
}
