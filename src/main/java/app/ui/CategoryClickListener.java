/*
 * Handles a click on a category button: it records the id as the shell's sectionQuery, drops any
 * queued focus-delay task, then asks the shell to load that category, using isSeries, into the
 * PosterAdapter.
 */
package app.ui;

import android.view.View;

import com.p2hybrion.tv.Shell;

public final class CategoryClickListener implements View.OnClickListener {
    public final CategoryAdapter adapter;
    public final String categoryId;
    public final boolean isSeries;
    public final PosterAdapter sink;

    public CategoryClickListener(CategoryAdapter adapter, String categoryId, boolean isSeries, PosterAdapter sink) {
        this.adapter = adapter;
        this.categoryId = categoryId;
        this.isSeries = isSeries;
        this.sink = sink;
    }

    @Override 
    public final void onClick(View view) {
        Shell shell = this.adapter.shell;
        // Stored before the fetch, so a later rebind of CategoryAdapter highlights this id.
        String selectedId = shell.sectionQuery = this.categoryId;
        // Cancels any queued focus-delay callback before loading; a null field means nothing is
        // pending.
        Runnable pending = shell.focusDelayTask;
        if(pending != null) {
            shell.mainHandler.removeCallbacks(pending);
        }

        shell.fetchCategory(this.isSeries, selectedId, this.sink);
    }
}
