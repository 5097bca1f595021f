/*
 * Wires the buttons of an AlertDialog once it is shown, because getButton returns the dialog's
 * buttons only after it has been created by showing. The positive button gets a
 * PinDialogClickListener holding the input field, the message view and the submit action. The
 * neutral button gets a ShellClickListener2, and the input gets a ButtonKeyListener that is handed
 * the neutral button.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.p2hybrion.tv.Shell;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Shell shell;
    public final AlertDialog dialog;
    public final EditText input;
    public final Runnable submitAction;

    public DialogShowListener(Shell shell, AlertDialog dialog, EditText input, Runnable submitAction) {
        this.shell = shell;
        this.dialog = dialog;
        this.input = input;
        this.submitAction = submitAction;
    }

    @Override
    public final void onShow(DialogInterface d) {
        shell.getClass();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        // Passed on as found; if the dialog has no message view this is null.
        TextView msg = (TextView) dialog.findViewById(android.R.id.message);
        // A direct click listener replaces the default handler, so OK no longer dismisses the
        // dialog by itself; PinDialogClickListener decides.
        ok.setOnClickListener(new PinDialogClickListener(shell, input, dialog, submitAction, msg));
        cancel.setOnClickListener(new ShellClickListener2(shell, dialog, submitAction, 0));
        // IME_ACTION_NEXT gives the soft keyboard a Next action key, and the neutral button's
        // focus-up target points back to the input, so D-pad navigation can move between the field
        // and that button.
        input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        input.setOnKeyListener(new ButtonKeyListener(cancel, 0));
        cancel.setNextFocusUpId(input.getId());
    }
}
