/*
 * Opens the confirmation dialog for the delete button of a media list row, and the dialog's
 * positive button does the removal. Kind 0 asks about removing all episodes of a series and hands
 * the key to ConfirmDeleteListener kind 1. Any other kind asks about one item and uses
 * ConfirmDeleteListener kind 0. The kind numbers are swapped between the two classes, so kind 0
 * here means a whole series.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

public final class DeleteClickListener implements View.OnClickListener {

    public final Runnable onDelete;
    public final int kind;
    public final MediaListAdapter owner;

    public final String title;
    public final String key;

    public DeleteClickListener(MediaListAdapter owner, String title, String key, Runnable onDelete, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.title = title;
        this.key = key;
        this.onDelete = onDelete;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The dialog is built on the adapter's shell, which must be an activity context
                // for show() to work. Cancelar has no listener, so it only dismisses the dialog.
                new AlertDialog.Builder(this.owner.shell)
                        .setMessage("Remover TODOS os epis\u00F3dios de \"" + this.title + "\"?")
                        .setPositiveButton("Remover", new ConfirmDeleteListener(this.owner, this.key, this.onDelete, 1))
                        .setNegativeButton("Cancelar", null)
                        .show();
                return;
            default:
                new AlertDialog.Builder(this.owner.shell)
                        .setMessage("Remover \"" + this.title + "\"?")
                        .setPositiveButton("Remover", new ConfirmDeleteListener(this.owner, this.key, this.onDelete, 0))
                        .setNegativeButton("Cancelar", null)
                        .show();
                return;
        }
    }
}
