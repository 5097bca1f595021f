/*
 * Key handler for a search field. On key-down, a trigger key runs the Shell's one-shot
 * pendingAction and clears it, and DOWN hides the keyboard and calls Shell.scrollToTop on the
 * result list. Mode 0 accepts both UP and LEFT as the trigger; any other mode accepts only LEFT.
 * Returning true consumes the key so the default focus movement does not also happen; all other
 * keys and every key-up return false.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

/** D-pad handling for the search field: UP/LEFT runs the pending action, DOWN moves into the list below. */
public final class KeyNavigationListener implements View.OnKeyListener {
    public final Shell shell;
    public final EditText searchField;
    public final RecyclerView recycler;
    public final int mode;

    public KeyNavigationListener(Shell shell, EditText searchField,
            RecyclerView recycler, int mode) {
        this.mode = mode;
        this.shell = shell;
        this.searchField = searchField;
        this.recycler = recycler;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent key) {
        switch (mode) {
            case 0:
                shell.getClass();
                if (key.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // pendingAction is cleared before it runs, so it runs once, and a task
                        // that sets a new pendingAction keeps it. With nothing pending, the key
                        // returns false and normal focus movement proceeds.
                        Runnable tap = shell.pendingAction;
                        if (tap != null) {
                            shell.pendingAction = null;
                            tap.run();
                            return true;
                        }
                    }
                    // DOWN is consumed on key-down whether or not a task is pending.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        shell.hideKeyboard(searchField);
                        Shell.scrollToTop(recycler);
                        return true;
                    }
                }
                return false;
            default:
                shell.getClass();
                if (key.getAction() == KeyEvent.ACTION_DOWN) {
                    // Unlike mode 0, UP is not handled here and returns false.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        Runnable tap = shell.pendingAction;
                        if (tap != null) {
                            shell.pendingAction = null;
                            tap.run();
                            return true;
                        }
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        shell.hideKeyboard(searchField);
                        Shell.scrollToTop(recycler);
                        return true;
                    }
                }
                return false;
        }
    }
}
