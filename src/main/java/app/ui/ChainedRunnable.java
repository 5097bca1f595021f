/*
 * Implements the download listener by running first on every status and second on every nonzero
 * status.
 */
package app.ui;

/**
 * Download status for one row of the downloads list (kind 1): first redraws the row on every
 * status, second reloads the whole list once the download ends (done, failed or cancelled).
 */
public final class ChainedRunnable implements DownloadListener {
    public final Runnable first;
    public final Runnable second;
    public final int kind;

    public ChainedRunnable(Runnable first, Runnable second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onStatus(int status) {
        // first always runs before second, so the row is redrawn even when the whole list then
        // reloads.
        first.run();
        // 0 is a progress tick; reloading the list on each tick would rebind every row.
        if (status != 0) second.run();
    }
}
