/*
 * Runs once the dialog appears, because an AlertDialog's buttons exist only after show. It
 * replaces the positive button's click handler with a PinDialogClickListener built from the same
 * fields.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.p2hybrion.tv.Shell;

/**
 * Wires "Salvar" of the change-PIN dialog once it is shown, so a wrong PIN keeps the dialog open
 * (PinDialogClickListener mode 0 dismisses it only on success).
 */
public final class ChangePinShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText current;
    public final EditText newPin;
    public final Shell shell;
    public final Runnable onSuccess;

    public ChangePinShowListener(AlertDialog dialog, EditText current, EditText newPin, Shell shell, Runnable onSuccess) {
        this.dialog = dialog;
        this.current = current;
        this.newPin = newPin;
        this.shell = shell;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onShow(DialogInterface d) {
        // Setting the listener on the Button itself bypasses AlertDialog's automatic dismiss,
        // which a click listener given to the builder would trigger.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new PinDialogClickListener(dialog, current, newPin, shell, onSuccess));
    }
}
