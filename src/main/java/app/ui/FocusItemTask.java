/*
 * Runnable that moves focus to the item at one adapter position of a RecyclerView. UiUpdateTask
 * posts it through recycler.post, so it runs later on the UI thread and not in the middle of an
 * adapter update. If no view exists for that position when it runs, focus stays where it was.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusItemTask implements Runnable {
    public final RecyclerView recycler;
    public final int position;
    public final int mode;

    public FocusItemTask(RecyclerView recycler, int position, int mode) {
        this.mode = mode;
        this.recycler = recycler;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Mode 0 asks the layout manager for the view; other modes use the root of the holder
            // returned by findViewHolderForAdapterPosition.
            case 0:
                RecyclerView.LayoutManager layoutMgr = recycler.getLayoutManager();
                View target = null;
                if (layoutMgr != null) {
                    // findViewByPosition returns null for a position that is not laid out, which
                    // ends the task silently.
                    target = layoutMgr.findViewByPosition(position);
                }
                if (target != null) {
                    target.requestFocus();
                    return;
                }
                return;
            default:
                // Null when no holder is bound to that position, for example while adapter changes
                // are still waiting for layout; focus is then left unchanged.
                RecyclerView.ViewHolder holder = this.recycler.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    View root = holder.itemView;
                    if (root != null) {
                        root.requestFocus();
                    }
                }
        }
    }
}
