/*
 * When a category button gains focus, it becomes Shell.sectionQuery, the sibling buttons are
 * repainted, and a CategorySelectTask is scheduled 200 ms later on Shell.mainHandler. Any earlier
 * pending task is cancelled first, so moving quickly across categories loads only the last one
 * focused. The pending task lives in Shell.focusDelayTask and is shared by every listener of this
 * type. When a button loses focus, it is repainted with the accent colour if it is still the
 * selected section, and with the card colour otherwise.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

/**
 * Marks the focused category button, unmarks the others and loads the category after a short delay.
 */
public final class FocusHighlightListener implements View.OnFocusChangeListener {

    public final CategoryAdapter owner;
    public final String categoryId;
    public final Button button;
    public final RecyclerView list;
    public final boolean isSeries;
    public final PosterAdapter adapter;

    public FocusHighlightListener(CategoryAdapter owner, String categoryId, Button button, RecyclerView list, boolean isSeries, PosterAdapter adapter) {
        this.owner = owner;
        this.categoryId = categoryId;
        this.button = button;
        this.list = list;
        this.isSeries = isSeries;
        this.adapter = adapter;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Shell s = owner.shell;
        if (hasFocus) {
            // Set before the loop so that the sibling repaint compares against the newly focused
            // id.
            s.sectionQuery = categoryId;
            button.setBackground(s.makeRoundedBox(6));

            for (int k = 0; k < list.getChildCount(); k++) {
                View st = list.getChildAt(k);
                // The focused button was already given its own background just above.
                if (st == v) continue;
                Object tag = st.getTag();
                // Each child's tag is compared with the current section id; only a child whose tag
                // matches keeps the accent colour.
                boolean active = tag != null && tag.equals(s.sectionQuery);
                st.setBackground(Theme.roundedBackground(active ? Theme.COLOR_ACCENT : Theme.COLOR_CARD, s.dp(6)));
            }
            // Cancels the pending load for the previously focused category, if any.
            if (s.focusDelayTask != null) s.mainHandler.removeCallbacks(s.focusDelayTask);

            // Stored in focusDelayTask so the next focus change can cancel it.
            s.mainHandler.postDelayed(s.focusDelayTask = new CategorySelectTask(owner, isSeries, categoryId, adapter, 1), 200);
        } else {
            button.setBackground(Theme.roundedBackground(categoryId.equals(s.sectionQuery) ? Theme.COLOR_ACCENT : Theme.COLOR_CARD, s.dp(6)));
        }
    }

}
