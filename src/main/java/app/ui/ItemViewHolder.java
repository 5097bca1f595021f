package app.ui;

import android.view.View;

/**
 * Wraps the created view unchanged; the adapters cast holder.a back to Button or TextView when
 * binding.
 */
public final class ItemViewHolder extends W0.V_2 {
    public ItemViewHolder(View view) {
        super(view);
    }
}
