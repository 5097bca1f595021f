/*
 * Rebuilds the shell's badge row from two titles and a seek position fixed at construction, then
 * passes the position to setProgress. Each title adds its badge and caption only when non-empty; a
 * null title throws at isEmpty.
 */
package app.ui;

import android.graphics.Color;
import android.widget.TextView;

import com.p2hybrion.tv.Shell;

public final class LiveInfoUpdater implements Runnable {
    public final Shell shell;
    public final String liveTitle;
    public final String nextTitle;
    public final double seekPosition;

    public LiveInfoUpdater(Shell shell, String liveTitle, String nextTitle, double seekPosition) {
        this.shell = shell;
        this.liveTitle = liveTitle;
        this.nextTitle = nextTitle;
        this.seekPosition = seekPosition;
    }

    @Override
    public final void run() {
        // Clearing first makes each run replace the previous badges instead of appending to them.
        shell.badgeRow.removeAllViews();
        if (!liveTitle.isEmpty()) {
            shell.badgeRow.addView(shell.makeBadge(Theme.COLOR_ERROR, "LIVE"));
            TextView caption = shell.makeCaption(liveTitle);
            caption.setTextColor(Theme.COLOR_WHITE);
            caption.setTypeface(null, android.graphics.Typeface.BOLD);
            shell.badgeRow.addView(caption);
        }
        if (!nextTitle.isEmpty()) {
            shell.badgeRow.addView(shell.makeBadge(Color.parseColor("#33425e"), "NEXT"));
            shell.badgeRow.addView(shell.makeCaption(nextTitle));
        }
        // Runs even when both titles are empty and the row stays blank.
        shell.setProgress(seekPosition);
    }
}
