/*
 * Confirms a delete from a dialog's positive button. Kind 0 cancels the one download keyed by
 * target. Any other kind treats target as a series id, scans every stored download and cancels
 * each one whose series_id matches. Both paths then run onDone so the caller can refresh its list.
 */
package app.ui;

import android.content.DialogInterface;

import com.p2hybrion.tv.Shell;

import org.json.JSONObject;

public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MediaListAdapter owner;

    public final String target;
    public final Runnable onDone;

    public ConfirmDeleteListener(MediaListAdapter owner, String target, Runnable onDone, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.onDone = onDone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                DownloadStore.cancelDownload(this.owner.shell, this.target);
                this.onDone.run();
                return;
            default:
                // remove every downloaded episode of the series
                Shell shell = this.owner.shell;
                for (JSONObject next : DownloadStore.getAllJson(shell)) {
                    String seriesId = next.optString("series_id");
                    // target is the receiver, so an entry whose series_id is missing is compared
                    // as optString returns it and cannot throw here.
                    if (this.target.equals(seriesId)) {
                        DownloadStore.cancelDownload(shell, next.optString("key"));
                    }
                }
                this.onDone.run();
                return;
        }
    }
}
