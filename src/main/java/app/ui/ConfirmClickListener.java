/*
 * Handles a choice from the list dialog. Index 0 plays the download using its stored record, or
 * the passed item when no record is stored; any other index removes the download.
 */
package app.ui;

import android.content.DialogInterface;

import com.p2hybrion.tv.Shell;

import org.json.JSONObject;

/**
 * Dialog of a finished download: item 0 "▶ Iniciar" plays the local file, item 1 "🗑 Remover"
 * deletes the file and its record and redraws the row.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Shell shell;
    public final String key;
    public final JSONObject item;
    public final UiTask refresh;

    public ConfirmClickListener(Shell shell, String key, JSONObject item, UiTask refresh) {
        this.shell = shell;
        this.key = key;
        this.item = item;
        this.refresh = refresh;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (which == 0) {
            // The saved record carries the file path; item is only the details' metadata.
            JSONObject record = DownloadStore.getJson(shell, key);
            shell.playDownload(key, record != null ? record : item);
            return;
        }
        // Removal runs for every index other than 0, not only for 1.
        DownloadStore.cancelDownload(shell, key);
        // refresh runs right after the cancel, so the row already shows the removal when the toast
        // appears.
        refresh.run();
        shell.showToast("Removido");
    }
}
