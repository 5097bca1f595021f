/*
 * Shows each category JSON object as a focusable Button, labelled with category_name and tagged
 * with its category_id. Binding paints a button with the accent colour when its id equals
 * shell.sectionQuery. It also attaches key, focus and click listeners that carry the poster grid,
 * the category list, the series flag and the PosterAdapter that receives the chosen category's
 * items. A click goes through CategoryClickListener, which updates sectionQuery and starts the
 * fetch.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List categories;
    public final RecyclerView posterGrid;
    public final RecyclerView categoryList;
    public final boolean isSeries;
    public final Shell shell;
    public final PosterAdapter sink;

    public CategoryAdapter(PosterAdapter sink, RecyclerView posterGrid, RecyclerView categoryList, Shell shell, ArrayList categories, boolean isSeries) {
        this.shell = shell;
        this.categories = categories;
        this.posterGrid = posterGrid;
        this.categoryList = categoryList;
        this.isSeries = isSeries;
        this.sink = sink;
    }

    @Override 
    public final int getItemCount() {
        return this.categories.size();
    }

    @Override 
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject category = (JSONObject)categories.get(position);
        Button button = (Button)holder.itemView;
        button.setText(category.optString("category_name", ""));
        // optString without a default yields "" for a missing id, so the equals check below never
        // sees null.
        String categoryId = category.optString("category_id");
        button.setTag(categoryId);
        // True only for the final row, e.g. position 4 of 5 categories; it is passed to the key
        // listener together with the poster grid.
        boolean isLast = position == categories.size() - 1;
        button.setBackground(Theme.roundedBackground(categoryId.equals(shell.sectionQuery) ? Theme.COLOR_ACCENT : Theme.COLOR_CARD, shell.dp(6)));
        button.setOnKeyListener(new RecyclerKeyListener(this, isLast, this.posterGrid));
        // Replaces the focus listener installed in onCreateViewHolder, since a View keeps a single
        // focus listener.
        button.setOnFocusChangeListener(new FocusHighlightListener(this, categoryId, button, this.categoryList, this.isSeries, this.sink));
        button.setOnClickListener(new CategoryClickListener(this, categoryId, this.isSeries, this.sink));
    }

    @Override 
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Button button = new Button(parent.getContext());
        button.setTextColor(Theme.COLOR_WHITE);
        int cardColor = Theme.COLOR_CARD;
        button.setBackground(Theme.roundedBackground(cardColor, shell.dp(6)));
        button.setFocusable(true);
        button.setOnFocusChangeListener(new FocusBackgroundListener(this, button, 2));
        ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = shell.dp(8);
        button.setLayoutParams(params);
        return new ItemViewHolder(button);
    }
}
