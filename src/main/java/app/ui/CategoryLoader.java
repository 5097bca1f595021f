/*
 * Runnable that loads a named section into a layout through shell.loadSectionInto. Mode 0 first
 * sets adultUnlocked and then posts a kind 11 ShellTask to run 350 ms later. Any other mode only
 * does the load.
 */
package app.ui;

import android.widget.FrameLayout;

import com.p2hybrion.tv.Shell;

public final class CategoryLoader implements Runnable {

    public final Shell shell; public final String label; public final FrameLayout layout; public final int mode;
    public CategoryLoader(Shell shell, String label, FrameLayout layout, int mode) {
        this.mode = mode; this.shell = shell; this.label = label; this.layout = layout;
    }

    @Override public void run() {
        switch (mode) {
            case 0:
                shell.adultUnlocked = true; shell.loadSectionInto(label, layout); shell.mainHandler.postDelayed(new ShellTask(shell, 11), 350); break;
            default:
                shell.loadSectionInto(label, layout); break;
        }
    }
}
