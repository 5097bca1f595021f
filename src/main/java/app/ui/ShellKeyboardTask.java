/*
 * Runs a keyboard step for a Shell by action code: codes 0 and 1 ask the input method to show the
 * soft keyboard for the EditText, and any other code hides it and hands off to the first section
 * button.
 */
package app.ui;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

public final class ShellKeyboardTask implements Runnable {
    public final int action;
    public final Shell shell;
    public final EditText text;

    public ShellKeyboardTask(Shell shell, EditText text, int action) {
        this.action = action;
        this.shell = shell;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                try {
                    InputMethodManager imm = (InputMethodManager) this.shell.getSystemService("input_method");
                    if (imm != null) {
                        // Flag 1 is InputMethodManager.SHOW_IMPLICIT; errors from the service
                        // lookup or the request are ignored.
                        imm.showSoftInput(this.text, 1);
                    }
                } catch (Exception e) {}
                return;
            }
            case 1: {
                try {
                    InputMethodManager imm = (InputMethodManager) this.shell.getSystemService("input_method");
                    if (imm != null) {
                        imm.showSoftInput(this.text, 1);
                    }
                } catch (Exception e) {}
                return;
            }
            default: {
                this.shell.hideKeyboard(this.text);
                ArrayList<TextView> buttons = this.shell.sectionButtons;
                // With no section buttons there is no view to post to, so the follow-up task is
                // skipped.
                if (buttons.isEmpty()) {
                    return;
                }
                // The task is posted rather than run directly, so it executes later on the UI
                // thread's queue, after this one returns.
                buttons.get(0).post(new ShellTask(this.shell, 1));
                return;
            }
        }
    }
}
