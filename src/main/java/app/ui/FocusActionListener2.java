package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.p2hybrion.tv.Shell;

public final class FocusActionListener2 implements View.OnFocusChangeListener {

    public final TextView view; public final Object payload; public final ViewGroup group; public final int mode; public final Shell shell;
    public FocusActionListener2(Shell shell, TextView view, Object payload, ViewGroup group, int mode) {
        this.mode = mode; this.shell = shell; this.view = view; this.payload = payload; this.group = group;
    }
    @Override public void onFocusChange(View v, boolean hasFocus) {
        // Mode 0 handles category tabs. Other modes handle focus on the search field.
        switch (mode) { case 0: {
            final String s = (String) payload; view.setBackground(hasFocus ? shell.makeRoundedBox(8) : shell.tabBackground(s));
            // The search tab and the adult tab never load just from gaining focus.
            if (hasFocus && !s.startsWith("🔍") && !"🔒 ADULTOS".equals(s)) {
                // debounce: só carrega a categoria após o foco parar 200ms (navegar rápido não dispara várias)
                if (shell.focusDelayTask != null) shell.mainHandler.removeCallbacks(shell.focusDelayTask);
                // The task is stored in focusDelayTask so the next focus change can cancel it
                // before the 200 ms pass.
                shell.mainHandler.postDelayed(shell.focusDelayTask = new CategoryLoader(shell, s, (FrameLayout) group, 1), 200); } break; }
            default: {
                // Focus only arms pendingAction with a kind 5 BackgroundTask2. Nothing loads until
                // that action is run.
                if (hasFocus) { shell.pendingAction = new BackgroundTask2(shell, view, payload, group, 5); } break; }
        }
    }
}
