/*
 * Handles the confirm button of the adult-content PIN dialogs and reads the stored PIN from the
 * p2h_adult preferences. Mode 0 changes the PIN after checking the current one. Mode 1 unlocks the
 * section and counts failures on the shared Shell, so three wrong entries block it. Both paths
 * dismiss the dialog and run onSuccess only on success.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.p2hybrion.tv.Shell;

public final class PinDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Shell shell;
    public final EditText pinField;
    /**
     * In mode 0 this holds the new-PIN field, which is cast back to EditText in onClick. In mode 1
     * it is an optional status label.
     */
    public final TextView statusView;
    public final AlertDialog dialog;
    public final Runnable onSuccess;

    public PinDialogClickListener(AlertDialog dialog, EditText currentPinField, EditText newPinField, Shell shell, Runnable onSuccess) {
        this.mode = 0;
        this.shell = shell;
        this.pinField = currentPinField;
        this.statusView = newPinField;
        this.dialog = dialog;
        this.onSuccess = onSuccess;
    }

    public PinDialogClickListener(Shell shell, EditText pinField, AlertDialog dialog, Runnable onSuccess, TextView status) {
        this.mode = 1;
        this.shell = shell;
        this.pinField = pinField;
        this.dialog = dialog;
        this.onSuccess = onSuccess;
        this.statusView = status;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
        case 0: { String cur = pinField.getText().toString();
            // Falls back to a built-in default when no PIN has been saved. The typed current PIN
            // is compared untrimmed.
            String saved = shell.getSharedPreferences("p2h_adult", Context.MODE_PRIVATE).getString("pin", "0000");
            if (!cur.equals(saved)) { pinField.setText(""); pinField.requestFocus(); shell.showToast("Senha atual incorreta"); return; }
            EditText newFld = (EditText) statusView;
            String newPin = newFld.getText().toString().trim();
            // Only length is checked, after trimming: " 12 " becomes "12" and is rejected.
            if (newPin.length() < 4) { newFld.requestFocus(); shell.showToast("A nova senha precisa de ao menos 4 dígitos"); return; }
            // apply writes asynchronously, so the dialog closes without waiting for the disk
            // write.
            shell.getSharedPreferences("p2h_adult", Context.MODE_PRIVATE).edit().putString("pin", newPin).apply();
            shell.adultUnlocked = true; dialog.dismiss(); shell.showToast("Senha alterada");
            if (onSuccess != null) onSuccess.run();
        break; }
        default: { String entered = pinField.getText().toString();
            String correct = shell.getSharedPreferences("p2h_adult", Context.MODE_PRIVATE).getString("pin", "0000");
            // Once wrongPinCount reaches 3, even the correct PIN fails. On a fourth try 3 < 3 is
            // false, so the count rises to 4 and the block message shows again. A success resets
            // the count to 0.
            if (shell.wrongPinCount < 3 && entered.equals(correct)) { shell.wrongPinCount = 0; shell.adultUnlocked = true; dialog.dismiss(); if (onSuccess != null) onSuccess.run(); }
            else { shell.wrongPinCount++; pinField.setText("");
                // Without a status label, a failure only clears the field.
                if (statusView != null) { statusView.setGravity(Gravity.CENTER); statusView.setTextColor(-38037);
                if (shell.wrongPinCount >= 3) statusView.setText("Você errou 3 vezes.\nAcesso adulto bloqueado.");
                else statusView.setText("Senha incorreta"); }
            }
        break; }
        }
    }
}
