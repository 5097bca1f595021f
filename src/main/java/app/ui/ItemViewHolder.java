package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps the created view unchanged; the adapters cast holder.itemView back to Button or TextView when
 * binding.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View view) {
        super(view);
    }
}
