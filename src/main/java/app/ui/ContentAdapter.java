/*
 * Builds fixed-width rounded cards, each holding a bold title of up to two lines and a smaller
 * subtitle. Binding fills in the item's name or title and a line with its time and league. Each
 * bind also attaches a focus listener for the card background, a click listener whose kind depends
 * on the item having a channel, and a key listener carrying the position and the adapter's kind.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Home cards (the games row). A card with a "channel" object opens that channel, any other card
 * becomes the current item. kind is the KeyListener kind: 0 for the last row on home (DOWN stays
 * there), 2 otherwise.
 */
public final class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Shell shell;
    public final ArrayList items = new ArrayList();
    public final int kind;

    public ContentAdapter(Shell shell, int kind) {
        this.shell = shell;
        this.kind = kind;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Child 0 is the title, child 1 the line below it.
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setFocusable(true);
        card.setPadding(shell.dp(14), shell.dp(12), shell.dp(14), shell.dp(12));
        card.setBackground(Theme.roundedBackground(Theme.COLOR_RAISED, shell.dp(12)));
        // Width is fixed at 220 dp whatever the text length, and the height follows the two text
        // lines.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(shell.dp(220), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = shell.dp(10);
        card.setLayoutParams(lp);
        TextView title = new TextView(parent.getContext());
        title.setTextColor(Theme.COLOR_WHITE);
        title.setTextSize(15f);
        title.setTypeface(null, Typeface.BOLD);
        // Titles stop at two lines, which bounds the card height.
        title.setMaxLines(2);
        card.addView(title);
        TextView sub = new TextView(parent.getContext());
        sub.setTextColor(Theme.COLOR_SUBTLE);
        sub.setTextSize(12f);
        card.addView(sub);
        return new ItemViewHolder(card);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Name wins over title, and with neither the title is empty; the subtitle adds the " · "
        // separator only when both time and league are set, so time alone gives "21:30".
        JSONObject item = (JSONObject) items.get(position);
        LinearLayout card = (LinearLayout) holder.itemView;
        ((TextView) card.getChildAt(0)).setText(item.optString("name", item.optString("title", "")));
        // Example: league "Brasileirão" and time "21:30" give "21:30 · Brasileirão".
        String time = item.optString("time", ""), league = item.optString("league", "");
        ((TextView) card.getChildAt(1)).setText(time + (time.isEmpty() || league.isEmpty() ? "" : " · ") + league);
        card.setOnFocusChangeListener(new FocusBackgroundListener(this, card, 6));
        // Kind 4 is chosen for items with a "channel" key and 2 otherwise; the choice is made on
        // every bind, so a recycled card gets the kind of the item it now shows.
        card.setOnClickListener(new ShellClickListener(this, item, item.has("channel") ? 4 : 2));
        // The position captured at bind time is handed to the key listener together with this
        // adapter's kind.
        card.setOnKeyListener(new KeyListener(this, position, kind));
    }
}
