package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

/**
 * Listener shared by two shell views. A kind of 0 gives the down-key handler and any other value
 * gives the right-key handler. Returning false leaves the key to the framework's default focus
 * search.
 */
public final class ShellKeyListener implements View.OnKeyListener {
    public final int kind;
    public final Shell shell;

    public ShellKeyListener(Shell shell, int kind) {
        this.kind = kind;
        this.shell = shell;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (kind) {
            case 0:
                {
                    shell.getClass();
                    // D-pad DOWN hands focus to the row list; the key is only consumed when the list exists.
                    if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        RecyclerView rv = shell.rowList;
                        if(rv != null) {
                            rv.scrollToPosition(0);
                            // Posted rather than run inline, so it runs on a later pass of the UI
                            // thread.
                            rv.post(new FocusRetryTask(rv, 1));
                            handled = true;
                        }
                    }
                    return handled;
                }
            default:
                {
                    shell.getClass();
                    // On the home tab, D-pad RIGHT focuses the first item of the first visible list.
                    if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && shell.currentTab.equals("home")) {
                        RecyclerView rv = shell.gamesRow;
                        View v = null;
                        // A hidden list is skipped so focus never lands in a view that cannot be
                        // seen.
                        if(rv != null && rv.getVisibility() == View.VISIBLE) {
                            RecyclerView.LayoutManager lm = rv.getLayoutManager();
                            View r = lm != null ? lm.findViewByPosition(0) : null;
                            if(r != null) {
                                r.requestFocus();
                                handled = true;
                            }
                        }
                        // recentMoviesRow is tried only when the first list produced no child at
                        // position 0, for example when it is empty or not laid out.
                        if(!handled) {
                            rv = shell.recentMoviesRow;
                            if(rv != null && rv.getVisibility() == View.VISIBLE) {
                                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                                if(lm != null) {
                                    v = lm.findViewByPosition(0);
                                }
                                if(v != null) {
                                    v.requestFocus();
                                    handled = true;
                                }
                            }
                        }
                    }
                    return handled;
                }
        }
    }
}
