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
    public final void accept(String str) {
        shell.getClass();
        if (!"__search__".equals(str)) {
            String findCategoryName = this.resolver.findCategoryName(str);
            if (Shell.isAdultTitle(findCategoryName) && !shell.adultUnlocked) {
                shell.requestAdultPassword(new BackgroundTask2(shell, str, this.textView, this.fallback, 6));
                return;
            }
            this.resolver.selected.accept(str);
            return;
        }
        this.searchAction.run();
    }
}
