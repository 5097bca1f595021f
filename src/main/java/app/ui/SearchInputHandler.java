/*
 * Routes a selected item id. The special id __search__ runs the search action. Any other id is
 * resolved to a category name and passed to the resolver's selected consumer. If that name is an
 * adult title while the shell is still locked, a password prompt is shown instead, with a deferred
 * task carrying the id, text view and fallback.
 */
package app.ui;

import android.widget.TextView;

import com.p2hybrion.tv.Shell;

public final class SearchInputHandler implements app.ui.StringCallback {
    public final StreamAdapter fallback;
    public final Shell shell;
    public final Runnable searchAction;
    public final CategoryAdapter2 resolver;
    public final TextView textView;

    public SearchInputHandler(Shell shell, UiTask uiTask, CategoryAdapter2 categoryAdapter, TextView textView, StreamAdapter categoryList) {
        this.shell = shell;
        this.searchAction = uiTask;
        this.resolver = categoryAdapter;
        this.textView = textView;
        this.fallback = categoryList;
    }

    @Override
    public final void accept(String id) {
        shell.getClass();
        if (!"__search__".equals(id)) {
            String categoryName = this.resolver.findCategoryName(id);
            if (Shell.isAdultTitle(categoryName) && !shell.adultUnlocked) {
                shell.requestAdultPassword(new BackgroundTask2(shell, id, this.textView, this.fallback, 6));
                return;
            }
            this.resolver.selected.accept(id);
            return;
        }
        this.searchAction.run();
    }
}
