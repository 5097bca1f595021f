/*
 * Editor-action handler for a search field: any IME action hides the keyboard and calls
 * Shell.scrollToTop on the list. Both modes do the same thing, and returning true marks every
 * action as handled, so the keyboard's own default for that action does not run.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final Shell shell;
    public final EditText searchField;
    public final RecyclerView recycler;
    public final int mode;

    public SearchActionListener(Shell shell, EditText searchField,
            RecyclerView recycler, int mode) {
        this.mode = mode;
        this.shell = shell;
        this.searchField = searchField;
        this.recycler = recycler;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent key) {
        switch (mode) {
            case 0:
                shell.hideKeyboard(searchField);
                Shell.scrollToTop(recycler);
                return true;
            default:
                shell.hideKeyboard(searchField);
                Shell.scrollToTop(recycler);
                return true;
        }
    }
}
